/*
 * Renders a `java.awt.Color` property value as lowercase `#rrggbb` text for the shared
 * property-setter code.
 */
package com.torrovo.nxj.compiler.util.fx;

import java.awt.Color;

final class ColorPropertySetter
extends PropertySetter {
    private static final char[] hexDigitChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private ColorPropertySetter() {
        super(null);
        throw new IllegalStateException();
    }

    ColorPropertySetter(String string) {
        super(string);
    }

    @Override
    protected String convertValueToString(Object object) {
        Color color = (Color)object;
        // Capacity 7 holds the `#` plus two hex digits for each of the three channels.
        StringBuffer stringBuffer = new StringBuffer(7);
        try {
            stringBuffer.append('#');
            int n = color.getRed();
            // Channels range from 0 to 255, so both indexes stay within 0 to 15; for example, red
            // 200 gives 200/16=12 ('c') and 200%16=8 ('8'), producing "c8".
            stringBuffer.append(hexDigitChars[n / 16]);
            stringBuffer.append(hexDigitChars[n % 16]);
            n = color.getGreen();
            stringBuffer.append(hexDigitChars[n / 16]);
            stringBuffer.append(hexDigitChars[n % 16]);
            n = color.getBlue();
            stringBuffer.append(hexDigitChars[n / 16]);
            stringBuffer.append(hexDigitChars[n % 16]);
        }
        catch (Exception exception) {
        }
        // A null value passes the cast, then fails at `getRed` inside the try, so the result is
        // just "#".
        return stringBuffer.toString();
    }
}
