/*
 * Dialog that shows a title, a description and an image loaded by Glide from a URL, and closes on
 * the Back key.
 */
package tv.de.iboplayer.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import tv.de.iboplayer.R;

public class MovieInfoDlg extends MyDialog {
    private ImageView movie_image;
    private TextView movie_title, movie_description;

    public MovieInfoDlg(Context context, String title, String description, String image_url) {
        super(context);
        setContentView(R.layout.dlg_movie_info);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        movie_image = findViewById(R.id.movie_image);
        movie_title = findViewById(R.id.txt_name);
        movie_description = findViewById(R.id.txt_description);

        movie_title.setText(title);
        movie_description.setText(description);
        // The catch only covers exceptions thrown while starting the request, for example an
        // unusable context. A URL that later fails to download does not reach it, because Glide
        // loads asynchronously.
        try {
            Glide.with(context).load(image_url).into(movie_image);
        }catch (Exception e){
            Glide.with(context).load(R.drawable.default_bg).into(movie_image);
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Dismisses on Back key down, then still hands the event to super.
        if ( (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) ) {
            dismiss();
        }

        return super.dispatchKeyEvent(event);
    }
}
