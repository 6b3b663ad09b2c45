// Stand-in for com.noodlegamer76.shadered.client.util.RenderStage: only the members this mod calls.
package com.noodlegamer76.shadered.client.util;

/** The point of the frame at which a pass is drawn. */
public class RenderStage {
}
