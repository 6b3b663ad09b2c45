// Stand-in for com.noodlegamer76.shadered.client.util.skyblock.SkyboxTranslation: only the members this mod calls.
package com.noodlegamer76.shadered.client.util.skyblock;

/** How a skybox is moved before drawing; the default moves it nowhere. */
public class SkyboxTranslation {
}
