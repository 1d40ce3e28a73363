/*
 * Custom color-picker flag that shows the picked color as a hex code and as a swatch; both views
 * are looked up once in the given layout, and onRefresh updates them from each ColorEnvelope.
 */
package com.renmevan.tajmahalphotoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.skydoves.colorpickerview.AlphaTileView;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.flag.FlagView;

public class RB_CustomFlag extends FlagView {

private TextView textView;
private AlphaTileView alphaTileView;

public RB_CustomFlag(Context context, int layout) {
        super(context, layout);
        textView =(TextView)findViewById(R.id.flag_color_code);
        alphaTileView = (AlphaTileView)findViewById(R.id.flag_color_layout);

        }

@SuppressLint("SetTextI18n")
@Override
public void onRefresh(ColorEnvelope colorEnvelope) {
        textView.setText("#" + colorEnvelope.getHexCode());
        alphaTileView.setPaintColor(colorEnvelope.getColor());

        }
        }
