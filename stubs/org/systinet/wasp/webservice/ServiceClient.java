// Stand-in for the product runtime class ServiceClient, written for this build: only what generated code calls.
package org.systinet.wasp.webservice;

public class ServiceClient {
}
