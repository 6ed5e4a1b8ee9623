/*
 * An Asset that carries a list of assets; LitePackageChannels adds a title and asset ids to a
 * LiteAsset, and LitePackagesChannels collects such entries under a version.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;
import java.util.List;

public class Package extends Asset {

    public List<Asset> assets;

    public class LitePackageChannels extends LiteAsset {
        public String title;
        public List<Long> assets;

    }

    public static class LitePackageChannelsList extends ArrayList<LitePackageChannels> {

    }

    public static class LitePackagesChannels extends Version {
        Package.LitePackageChannelsList collection;
    }

}
