// Stand-in for the product runtime class Status, written for this build: only what generated code calls.
package com.torrovo.nxj.bpm.engine.processMediation;

public class Status {
}
