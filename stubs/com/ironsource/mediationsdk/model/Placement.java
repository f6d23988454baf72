// Stand-in for the ironSource SDK: the rewarded video placement that was shown.
package com.ironsource.mediationsdk.model;

public class Placement {
}
