// Stand-in for the Tapjoy SDK (not shipped with this project): only the type of a purchase or
// reward request; the stand-in's placements carry no content, so none is ever made.
package com.tapjoy;

public interface TJActionRequest {
}
