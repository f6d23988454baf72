package com.ads.mediation;

import com.elradex.baseutil.base.util.SdkUtils;

/**
 * Describes one strategy request. Its fields form the cache key, so changing any of them changes
 * which cached response is reused.
 */
public class StrategyRequest {

    private String tag;
    private StrategyCallback listener;
    private int[] ids;
    private String placement;

    private boolean enabled;
    /* 是否忽略缓存 */
    private boolean force;
    private int type;

    public StrategyRequest(String placement, StrategyCallback listener) {
        this.listener = listener;
        this.placement = placement;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public StrategyRequest setEnabled(boolean enable) {
        this.enabled = enable;
        return this;
    }


    public int getType() {
        return type;
    }

    public StrategyRequest setType(int type) {
        this.type = type;
        return this;
    }

    public StrategyCallback getListener() {
        return listener;
    }

    public String getPlacement() {
        return placement;
    }

    /**
     * Joins the ids with commas: {3, 7} gives "3,7", and null or empty gives "".
     */
    public String getIdsString() {
        StringBuilder sb = new StringBuilder();
        if (ids != null && ids.length > 0) {
            for (int id : ids) {
                sb.append(',').append(id);
            }
            sb.deleteCharAt(0);
        }
        return sb.toString();
    }


    public StrategyRequest setIds(int... ids) {
        this.ids = ids;
        return this;
    }

    public String getTag() {
        return tag;
    }


    public StrategyRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * The key covers placement, ids, type, enabled and tag. force is not part of it.
     */
    public String getMd5Key() {
        return SdkUtils.getMd5Value("strategy_" + getPlacement() + "_" + getIdsString() + "_"
                + 55 + "_" + getType() + "_" + isEnabled() + "_" + getTag());
    }

    /**
     * Key for one service entry. It uses the given placement in place of the id list, matching
     * what ServiceStrategyLoader stores.
     */
    public String getMd5KeyFor(String placement) {
        return SdkUtils.getMd5Value("strategy_" + getPlacement() + "_" + placement + "_"
                + 55 + "_" + getType() + "_" + isEnabled() + "_" + getTag());
    }

    public boolean isForce() {
        return force;
    }

    public StrategyRequest setForce(boolean force) {
        this.force = force;
        return this;
    }

}
