/*
 * Holds the text colors and typeface names that the text settings dialog offers. Colors are stored
 * as hex strings and parsed into a list of color ints on the first call to getTextColorList; later
 * calls return that same list. Typefaces are available both as an array and as an ArrayList built
 * from it.
 */
package com.dalbevia.lite.tools.textdrawer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;

public final class TextSettings {
    public final static String TEXT_COLORS[] = {
            "#FFFFFF","#000000","#696969","#FFEBCD","#FFE4C4","#FFDAB9","#FFDEAD","#F0FFF0","#F5FFFA","#F0FFFF",
            "#F0F8FF","#E6E6FA","#000080","#6495ED","#483D8B","#6A5ACD","#0000CD","#4169E1","#0000FF","#1E90FF",
            "#00BFFF","#AFEEEE","#00CED1","#48D1CC","#40E0D0","#66CDAA","#7FFFD4","#006400","#556B2F","#8FBC8F",
            "#2E8B57","#7CFC00","#00FF00","#7FFF00","#BDB76B","#EEE8AA","#FAFAD2","#FFFFE0","#FFFF00","#FFD700",
            "#EEDD82","#CD5C5C","#8B4513","#A0522D","#CD853F","#DEB887","#B22222","#A52A2A","#E9967A","#FA8072",
            "#FFA07A","#FFA500","#FF8C00","#FF4500","#FF0000","#FF69B4","#FF1493","#FFC0CB","#FFB6C1","#D02090",
            "#FF00FF","#EE82EE","#DDA0DD","#DA70D6","#BA55D3","#9932CC","#9400D3","#8A2BE2","#A020F0","#9370DB",
            "#EE3A8C","#CD3278","#8B2252","#FF00FF","#EE00EE","#CD00CD"
    };

    /**
     * Parsed colors in the same order as TEXT_COLORS, so indexes line up with the strip built from
     * them.
     */
    private static ArrayList<Integer> TEXT_COLORS_LIST;

    public static final int TEXT_COLORS_LENGTH = TEXT_COLORS.length;

    public final static String TYPEFACES []  = new String[]{
            "DEFAULT","fonts/AGENCYR.TTF","fonts/ALGER.TTF","fonts/BAUHS93.TTF","fonts/BELL.TTF",
            "fonts/BERNHC.TTF","fonts/BOD_R.TTF","fonts/BRADHITC.TTF","fonts/BRLNSR.TTF","fonts/CHILLER.TTF",
            "fonts/COLONNA.TTF","fonts/COOPBL.TTF","fonts/FORTE.TTF","fonts/GOUDYSTO.TTF","fonts/INSOMNIAR.TTF",
            "fonts/ITCBLKAD.TTF","fonts/ITCKRIST.TTF","fonts/LATINWD.TTF",
    };

    /**
     * List form used for indexOf lookups and the font adapter; positions match TYPEFACES.
     */
    public static final ArrayList<String> TYPEFACES_LIST =  new ArrayList<>(Arrays.asList(TYPEFACES));

    public final static ArrayList<Integer> getTextColorList()
    {
        // Built only on the first call; Color.parseColor turns each "#RRGGBB" string into an
        // opaque color int.
        if(TEXT_COLORS_LIST==null) {
            TEXT_COLORS_LIST = new ArrayList<>();
            for(int i=0;i<TEXT_COLORS_LENGTH;i++) TEXT_COLORS_LIST.add(Color.parseColor(TEXT_COLORS[i]));
        }

        return TEXT_COLORS_LIST;
    }
}
