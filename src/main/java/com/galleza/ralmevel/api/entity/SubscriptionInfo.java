/*
 * Describes one subscription-related item, typed by the TYPE_ constants, that may hold a
 * subscription, a plan and an add-on. SubscriptionInfoList answers questions about a batch of
 * items and builds display names, and Answer wraps such a list as data.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Subscription list item entity
 */
public class SubscriptionInfo {

    public final static String TYPE_PURCHASE_ASSET = "purchase-asset";
    public final static String TYPE_CREATE_SUBSCRIPTION = "create-subscription";
    public final static String TYPE_RENEW_SUBSCRIPTION = "renew-subscription";
    public final static String TYPE_CHANGE_SUBSCRIPTION_PLAN = "change-subscription-plan";
    public final static String TYPE_ADD_ADDON = "add-addon";

    public Subscription subscription;
    public Plan plan;
    public Plan addon;
    public String type;

    /**
     * The subscription's own plan wins; the standalone plan field is used only when the
     * subscription or its plan is null.
     */
    public Plan getPlan() {
        return subscription != null && subscription.plan != null ? subscription.plan : plan;
    }

    /**
     * With plan Basic and add-on Sports this gives "Basic+Sports"; with only one of them, that
     * one's name; with neither, null.
     */
    public String getName() {
        Plan plan = getPlan();
        if (plan != null && addon != null) {
            return plan.name + "+" + addon.name;
        }
        return plan != null ? plan.name : addon != null ? addon.name : null;
    }

    public static class SubscriptionInfoList extends ArrayList<SubscriptionInfo> {
        public SubscriptionInfoList(int size){
            super(size);
        }

        public SubscriptionInfoList() {
            super();
        }

        public SubscriptionInfoList(Collection<? extends SubscriptionInfo> collection) {
            super(collection);
        }

        public boolean containsRenew() {
            for (SubscriptionInfo info : this) {
                if (SubscriptionInfo.TYPE_RENEW_SUBSCRIPTION.equals(info.type)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True for an empty list, since no item breaks the rule; a single item of any other type,
         * or with a null type, gives false.
         */
        public boolean isOnlyCreateSubscription() {
            for (SubscriptionInfo info : this) {
                if (!SubscriptionInfo.TYPE_CREATE_SUBSCRIPTION.equals(info.type)) {
                    return false;
                }
            }
            return true;
        }

        public List<String> getSubscriptionNames() {
            List<String> result = new ArrayList<>();
            for (SubscriptionInfo info : this) {
                result.add(info.getName());
            }

            return result;
        }

        /**
         * Joins with a comma and a space; commons-lang3 renders null names as empty strings.
         */
        public String getJoinedSubscritionNames() {
            return StringUtils.join(getSubscriptionNames().iterator(), ", ");
        }
    }

    public static class Answer {
        public SubscriptionInfoList data;
    }

}
