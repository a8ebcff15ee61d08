// Stand-in for the product runtime class PortalConstants, written for this build: only what generated code calls.
package com.torrovo.nxj.bpm.portal;

public interface PortalConstants {
}
