/*
 * Shows the church logo and a block of text that scrolls on its own inside the information screen.
 */
package org.ralteto.tjc_ia.core;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import org.ralteto.tjc_ia.R;

public class InformationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView imageView = (ImageView)findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.tjclogo);
        //Make textview scrollable
        TextView textView = (TextView)findViewById(R.id.textView);
        // Without a movement method a TextView does not scroll text that is taller than the view.
        textView.setMovementMethod(new ScrollingMovementMethod());
    }
}
