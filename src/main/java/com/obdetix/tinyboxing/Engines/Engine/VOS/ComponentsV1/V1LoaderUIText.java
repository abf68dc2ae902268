/*
 * Stores deprecated first-format text settings; upgrade maps its own Ellipsize and Alignment
 * values by name onto UIText's enums, then builds a UIText from them with text, font size and
 * color.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIText;

import java.io.Serializable;

@Deprecated
public class V1LoaderUIText implements Serializable {

    @Expose private String text = "My Text";
    @Expose public Ellipsize ellipsize = Ellipsize.NONE;

    @Expose private int fontSize = 12;
    @Expose private ColorINT fontColor = new ColorINT();
    @Expose public Alignment alignment = Alignment.StartOfTheText;

    public UIText upgrade() {

        // Starts at END, so END and null stay END; MARQUEE passes both chained checks and is set
        // by the separate test below.
        UIText.Ellipsize ellipsize = UIText.Ellipsize.END;
        if (this.ellipsize == Ellipsize.MIDDLE) { ellipsize = UIText.Ellipsize.MIDDLE; }
        else if (this.ellipsize == Ellipsize.NONE) { ellipsize = UIText.Ellipsize.NONE; }
        if (this.ellipsize == Ellipsize.MARQUEE) { ellipsize = UIText.Ellipsize.MARQUEE; }

        // Starts at StartOfTheView, so that value and null keep it; each of the other four maps to
        // its UIText namesake.
        UIText.Alignment alignment = UIText.Alignment.StartOfTheView;
        if (this.alignment == Alignment.StartOfTheText) { alignment = UIText.Alignment.StartOfTheText; }
        else if (this.alignment == Alignment.Center) { alignment = UIText.Alignment.Center; }
        else if (this.alignment == Alignment.EndOfTheText) { alignment = UIText.Alignment.EndOfTheText; }
        else if (this.alignment == Alignment.EndOfTheView) { alignment = UIText.Alignment.EndOfTheView; }

        return new UIText(text, ellipsize, fontSize, fontColor, alignment);
    }

    public enum Ellipsize { END, MIDDLE, NONE, MARQUEE }
    public enum Alignment { StartOfTheView, StartOfTheText, Center, EndOfTheText, EndOfTheView }
}
