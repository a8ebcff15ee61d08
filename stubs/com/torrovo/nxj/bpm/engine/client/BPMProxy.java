// Stand-in for the product runtime class BPMProxy, written for this build: only what generated code calls.
package com.torrovo.nxj.bpm.engine.client;

public class BPMProxy {
}
