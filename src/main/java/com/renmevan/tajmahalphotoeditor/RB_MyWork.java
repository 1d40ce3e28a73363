package com.renmevan.tajmahalphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;

/**
 * The user's saved creations: the files of the public folder named R.string.app_name, where the
 * editor saves, in a grid. A tap shows that file in RB_DisplayActivity.
 */
public class RB_MyWork extends AppCompatActivity {

    private String[] filepath = new String[0];
    private String[] filename = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rb_my_work);

        File[] files = Environment.getExternalStoragePublicDirectory(getString(R.string.app_name)).listFiles();
        if (files != null) {
            filepath = new String[files.length];
            filename = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                filepath[i] = files[i].getAbsolutePath();
                filename[i] = files[i].getName();
            }
        }

        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(new RB_CreationGridViewAdapter(this, filepath, filename));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RB_EditFrameImage.imageFile = new File(filepath[position]);
                startActivity(new Intent(RB_MyWork.this, RB_DisplayActivity.class));
            }
        });
    }

    /**
     * The home screen finished itself when it opened this one, so back opens it again.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, RB_StartActivity.class));
        finish();
    }
}
