// Stand-in for the product's mnemonic message, written for this build.
package com.torrovo.i18n;

/** A message text whose character after '&' is its mnemonic. */
public class MnemonicMessage {

    private final String text;

    public MnemonicMessage(String text) {
	this.text = text;
    }

    public String toString() {
	return text == null ? null : text.replace("&", "");
    }
}
