// Stand-in for the product runtime class NullableText, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

public interface NullableText extends NullableString {
}
