/*
 * Holds a label's text, font and placement settings as exposed fields. It overrides no start or
 * update.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;

/**
 * A text on the object's UIRect, cut by ellipsize when it does not fit, placed by alignment.
 */
public class UIText extends Component {
    public static final String SERIALIZED_NAME = "UIText";

    /**
     * Gson writes enum values by constant name. Renaming a constant in Ellipsize or Alignment
     * leaves saved values unreadable, but reordering the constants does not.
     */
    public enum Ellipsize { END, MIDDLE, NONE, MARQUEE }
    public enum Alignment { StartOfTheView, StartOfTheText, Center, EndOfTheText, EndOfTheView }

    @Expose
    public String text;
    @Expose
    public Ellipsize ellipsize;
    @Expose
    public int fontSize;
    @Expose
    public ColorINT fontColor;
    @Expose
    public Alignment alignment;

    /**
     * fontSize is an int and fontColor a ColorINT, and both are taken as given with no range
     * check.
     */
    public UIText(String text, Ellipsize ellipsize, int fontSize, ColorINT fontColor, Alignment alignment) {
        super(SERIALIZED_NAME);
        this.text = text;
        this.ellipsize = ellipsize;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.alignment = alignment;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.UIText;
    }
}
