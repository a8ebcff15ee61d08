// Stand-in for the product runtime class QueryCriteria, written for this build: only what generated code calls.
package com.torrovo.nxj.bpm.engine.client;

public class QueryCriteria {
}
