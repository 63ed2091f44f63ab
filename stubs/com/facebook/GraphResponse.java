// Stand-in for the Facebook Android SDK's GraphResponse (com.facebook.GraphResponse): the answer
// of a stand-in Graph request (its JSON goes to the callback beside it).
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
