// Stand-in for the product runtime class Process, written for this build: only what generated code calls.
package com.torrovo.nxj.bpm.engine.processMediation;

public class Process {
}
