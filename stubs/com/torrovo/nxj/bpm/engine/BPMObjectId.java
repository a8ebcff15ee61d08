// Stand-in for the product runtime class BPMObjectId, written for this build: only what generated code calls.
package com.torrovo.nxj.bpm.engine;

public class BPMObjectId {
}
