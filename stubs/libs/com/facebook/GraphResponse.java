/* Stand-in for the Facebook SDK (com.facebook), which is not served: the response handed along
 * with a Graph result. */
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
