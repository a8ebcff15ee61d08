// Stand-in for the product runtime class ACE, written for this build: only what generated code calls.
package com.torrovo.nxj.bpm.engine.processMediation;

public class ACE {
}
