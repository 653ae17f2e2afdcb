package ru.obvador.foreman.calc.fence_brick;

import ru.obvador.foreman.calc.fence_light.FLPrefs;

/**
 * Settings of the brick fence: the same settings screen as the light fence's, over TPrefsB's JSON.
 */
public class FBPrefs extends FLPrefs {
}
