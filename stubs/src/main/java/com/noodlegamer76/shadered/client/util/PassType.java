// Stand-in for com.noodlegamer76.shadered.client.util.PassType: only the members this mod calls.
package com.noodlegamer76.shadered.client.util;

public enum PassType {
    GEOMETRY
}
