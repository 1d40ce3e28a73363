/*
 * Single-choice font list for the bubble text editor that draws each row's name in its own font.
 * Rows read names from the shared BubbleInputDialog.JTRBFontLists. Checking a row stores its index
 * in selectedPosition and rebinds every row, and binding the checked row applies that font to
 * BubbleTextView.mFontPaint and the input field. filter rebuilds the shared list from the copy
 * taken in the constructor and moves the check to the font's new index.
 */
package com.renmevan.tajmahalphotoeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevan.tajmahalphotoeditor.view.BubbleInputDialog;
import com.renmevan.tajmahalphotoeditor.view.BubbleTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Font picker list; names and typefaces come from the shared BubbleInputDialog list, whose names
 * are the asset file names in Fonts.
 */
public class RB_FontItemsAdapter extends BaseAdapter{

    public static String Fonts[] = {"akaDora",
            "Arial",
            "Eutemia","GREENPIL","Grinched","Helvetica","Libertango","MetalMacabre","ParryHotter","SCRIPTIN","TheGodfather_v2","waltograph42","KAB019","KAB047","KAB079","Federo-Regular","font15_1","font16_1","font75","Cake_Sans","CALISTB","CALISTBI","CALISTI","Catull","CaviarDreams","CaviarDreams_Bold","CaviarDreams_BoldItalic",
            "CaviarDreamsItalic","ChokoShadow","ChopinScript","Cratti","Cuisine","Cuprum"};
    private Context context;
    /**
     * getCount sizes the list from this one, while rows are read from
     * BubbleInputDialog.JTRBFontLists, so both must hold the same number of fonts for every row
     * index to be valid.
     */
    private ArrayList<RB_FontList> fontList = null;
    LayoutInflater inflater;
    /**
     * Full set copied from the shared list at construction, before any filter narrows it; filter
     * restores from or searches this copy.
     */
    private ArrayList<RB_FontList> allFonts;

    private int selectedPosition=-1;

    public RB_FontItemsAdapter(Context c, ArrayList<RB_FontList> Fontlist){
        context=c;
        this.fontList = Fontlist;
        this.allFonts = new ArrayList<RB_FontList>();
        this.allFonts.addAll(BubbleInputDialog.JTRBFontLists);

    }

    @Override
    public int getCount() {
        return fontList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if(convertView==null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.rb_font_list_row, null);
            holder= new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        // initData must run before initInstances, which reads the font name back from the row's
        // text.
        initData(holder,position);

        initInstances(holder,position);

        return convertView;

    }

    private void initInstances(ViewHolder holder, final int position) {

        holder.item_check.setTag(position);
        // Runs on every bind of the checked row, not only on the click, so scrolling that row back
        // into view applies the font again.
        if(position==selectedPosition) {
            holder.item_check.setChecked(true);
           RB_Utils.selectFont = holder.item_text.getText().toString();

            BubbleTextView.mFontPaint.setTypeface(Typeface.createFromAsset
                    (context.getAssets(), "fonts/" + RB_Utils.selectFont+ ".ttf"));
            BubbleInputDialog.et_bubble_input.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + RB_Utils.selectFont + ".ttf"));
            Log.e("LanguageItemAdapter", "JT_Utils.selectLanguage:" + RB_Utils.selectFont);
        }else{
            holder.item_check.setChecked(false);
        }

        // A new listener is set on each bind because a reused row may now stand for a different
        // position.
        holder.item_check.setOnClickListener(onStateChangedListener(holder.item_check,position));

    }


    private View.OnClickListener onStateChangedListener(final CheckBox checkBox, final int Pos) {


        return new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                    // CheckBox toggles its state before calling the click listener, so isChecked
                    // gives the new state: checking row 3 selects 3, and unchecking it clears the
                    // choice to -1.
                    if(checkBox.isChecked()){
                        selectedPosition = Pos;
                    }else{
                        selectedPosition = -1;
                    }

                    // Rebinding all rows unchecks every other visible row, which keeps the choice
                    // single.
                    notifyDataSetChanged();

            }

        };
    }

    private void initData(ViewHolder holder, int position) {


        holder.item_text.setText(BubbleInputDialog.JTRBFontLists.get(position).getFontName());
        // The shown name is the font's asset name, so each row is drawn in its own font.
        holder.item_text.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/" + BubbleInputDialog.JTRBFontLists.get(position).getFontName() + ".ttf"));
    }
    private class ViewHolder {
        public TextView item_text;
        public CheckBox item_check;
        public ImageView item_image;

        public ViewHolder(View v){

            item_text=(TextView)v.findViewById(R.id.tv_language);
            item_check=(CheckBox)v.findViewById(R.id.checkLanguage);
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // The check follows the checked font to its new row, or goes if the font is not shown.
        RB_FontList checked = selectedPosition < 0 ? null : BubbleInputDialog.JTRBFontLists.get(selectedPosition);
        BubbleInputDialog.JTRBFontLists.clear();
        if (charText.length() == 0) {
            BubbleInputDialog.JTRBFontLists.addAll(allFonts);
        } else {
            for (RB_FontList wp : allFonts) {
                // Case-insensitive substring match; for example, the query "CA" becomes "ca" and
                // keeps a font named CaviarDreams but not Arial.
                if (wp.getFontName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    BubbleInputDialog.JTRBFontLists.add(wp);
                }
            }
        }
        // indexOf compares with equals, which RB_FontList does not override, so it finds the same
        // object copied from allFonts; a checked font that was filtered out gives -1.
        selectedPosition = BubbleInputDialog.JTRBFontLists.indexOf(checked);
        notifyDataSetChanged();
    }
}
