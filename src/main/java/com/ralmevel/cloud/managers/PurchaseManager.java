/*
 * Keeps a local list of the user's purchases and drives purchase and subscription-cancel requests
 * against the API. prepare asks for the purchase list, and handleResponse stores it through
 * setPurchases, which replaces mPurchases and notifies observers. subscribe calls initiate, which
 * sends a request expecting a Billing. A Billing response is answered with acknowledge on its
 * tx_id, and a success response for id 16641 or 16645 calls prepare again so the list is reloaded.
 * Errors for the purchase query ids go to handlePurchaseError. isPurchase and getPurchase answer
 * from the cached list only.
 */
package com.ralmevel.cloud.managers;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Asset;
import com.galleza.ralmevel.api.entity.Billing;
import com.galleza.ralmevel.api.entity.Offer;
import com.galleza.ralmevel.api.entity.Purchase;
import com.galleza.ralmevel.api.entity.Result;
import com.galleza.ralmevel.api.entity.Rights;
import com.galleza.ralmevel.api.impl.errors.BaseServerError;
import com.galleza.ralmevel.api.impl.errors.InsufficientBalanceError;
import com.galleza.ralmevel.api.impl.errors.InvalidPurchaseIdError;
import com.galleza.ralmevel.api.impl.errors.InvalidTransactionIdError;
import com.galleza.ralmevel.api.impl.errors.PendingPurchaseExistError;
import com.galleza.ralmevel.api.query.Query;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

/**
 * Управляет покупками.
 * Получает список покупок и по запросу предоставляет.
 */
public class PurchaseManager extends BaseManager {
    private final static String TAG = PurchaseManager.class.getSimpleName();

    /**
     * Cached purchases, replaced in place by setPurchases; every lookup in this class reads only
     * this list, so it stays empty until the first purchase-list response arrives.
     */
    private Purchase.PurchaseList mPurchases = new Purchase.PurchaseList();

    public PurchaseManager(ApiFacade apiAccessor) {
        super(apiAccessor);
        GdxUtils.log(TAG, "created PurchaseManager");
    }

    /**
     * Запросить список покупок
     */
    @Override
    public void prepare(boolean silent, boolean allowRetry) {
        // silent and allowRetry are passed straight onto the query; the requested type matches the
        // cast that handleResponse applies to id 4101.
        Query.QueryBuilder queryBuilder = ApiQuery.getPurchase().silent(silent).allowRetry(allowRetry);
        mApi.lighthouseRequest(queryBuilder, Purchase.Purchases.class);
    }

    @Override
    protected void handleError(NotificationMessage msg) {
        // пришел ответ с ошибкой
        if (msg.error == null) return;
        // Only server errors are handled; a null error or any other exception type ends here
        // without effect.
        if (!(msg.error instanceof BaseServerError)) return;

        BaseServerError error = (BaseServerError) msg.error;

        // запросы покупки
        switch (msg.query.id) {
            // Errors from these query ids all go to handlePurchaseError; errors from any other id
            // are dropped.
            case 16640:
            case 16641:
            case 16642:
            case 16645:
            case 16646:
                handlePurchaseError(error);
        }
    }

    private void setPurchases(Purchase.PurchaseList purchases) {
        // A null list keeps the previous purchases and sends no notification.
        if (purchases == null) {
            GdxUtils.log(TAG, "purchases received: empty ");
            return;
        }

        GdxUtils.log(TAG, "purchases received " + purchases.size());

        // Clearing and then adding reuses the same list object, and observers are notified once,
        // after the full replacement.
        mPurchases.clear();
        mPurchases.addAll(purchases);
        fireNotify();
    }

    private void initiate(Asset asset) {
        // Only an asset with a subscription offer can be initiated; without one the call does
        // nothing and reports nothing to the caller.
        Offer subscription = asset.offers.getSubscription();
        if (subscription == null) return;

        Query.QueryBuilder queryBuilder = ApiQuery.purchaseInitiate(asset.id, subscription.id);
        mApi.lighthouseRequest(queryBuilder, Billing.class);
    }

    private void acknowledge(long tx_id) {
        Query.QueryBuilder queryBuilder = ApiQuery.purchaseAcknowledge(tx_id);
        mApi.lighthouseRequest(queryBuilder, Result.class);
    }

    private void actionCancel(long tx_id) {
        Query.QueryBuilder queryBuilder = ApiQuery.actionCancel(tx_id);
        mApi.lighthouseRequest(queryBuilder, Result.class);
    }

    private void subscriptionCancel(long purchase_id) {
        Query.QueryBuilder queryBuilder = ApiQuery.subscriptionCancel(purchase_id);
        mApi.lighthouseRequest(queryBuilder, Result.class);
    }

    public boolean isPurchase(Asset asset) {
        return isPurchase(asset.id);
    }

    // возвращает true если актив оплачен или по нему бесплатный период
    // срок бесплатного периода определяется в rights
    public boolean isPurchase(long asset_id) {
        // Time in whole seconds, the unit compared against rights.expiration_time below.
        long currentTime = System.currentTimeMillis() / 1000;

        for (Purchase purchase : mPurchases) {
            // An active purchase counts only when its own asset_id matches.
            if (purchase.isActive() && purchase.asset_id == asset_id) { // подписка
                return true;
            }
            // For finished purchases the match comes from the rights: same asset, is_active set,
            // and expiration_time either 0 (no end) or later than now. With now = 1000,
            // expiration_time 1001 passes and 1000 fails.
            if (purchase.isFinished()) { // покупка
                Rights rights = purchase.getRights();
                if (rights != null && rights.asset_id == asset_id && (rights.expiration_time > currentTime || rights.expiration_time == 0) && rights.is_active) {
                    return true;
                }
            }
        }
        return false;
    }

    private void handlePurchaseError(BaseServerError error) {
        // если есть незавершенная покупка, то при следующей покупке придет эта ошибка
        // остальные ошибки пока не обрабатываются

        if (error instanceof PendingPurchaseExistError) {
            // The tx_id carried by the error is cancelled to clear the pending transaction; the
            // failed purchase itself is not retried here.
            actionCancel(((PendingPurchaseExistError) error).tx_id());
            return;
        }

        if (error instanceof InsufficientBalanceError) { // недостаточно средств
            return;
        }
        if (error instanceof InvalidTransactionIdError) {
            return;
        }
        if (error instanceof InvalidPurchaseIdError) {
            return;
        }
    }

    @Override
    protected void handleResponse(NotificationMessage msg) {
        switch (msg.query.id) {
            case 4101: {
                // The purchase list sits in the collection field of the response.
                Purchase.PurchaseList purchases = ((Purchase.Purchases) msg.response).collection;
                setPurchases(purchases);
                break;
            }
            case 16640: {
                Billing billing = (Billing) msg.response;
                // The Billing response is acknowledged at once using its tx_id, with no further
                // checks.
                acknowledge(billing.tx_id);
                break;
            }
            case 16641: {
                // success
                prepare(false, true);
                break;
            }
            case 16645: {
                // success
                prepare(false, true);
                break;
            }
        }
    }

    public void subscribe(Asset asset) {
        initiate(asset);
    }

    /**
     * Uses the first purchase found for the asset; if there is none, or it is inactive, no cancel
     * request is sent.
     */
    public void unsubscribe(Asset asset) {
        Purchase purchase = getPurchase(asset);
        if (purchase == null)
            return;
        if (!purchase.isActive())
            return;
        subscriptionCancel(purchase.id);
    }

    public Purchase getPurchase(long asset_id) {
        // Returns the first purchase in list order with a matching asset_id, whatever its state,
        // or null.
        for (Purchase purchase : mPurchases) {
            if (purchase.asset_id == asset_id) return purchase;
        }
        return null;
    }

    public Purchase getPurchase(Asset asset) {
        return getPurchase(asset.id);
    }

    public Purchase.PurchaseList getPurchases() {
        // Callers get a new PurchaseList built from the cache rather than the field itself.
        return new Purchase.PurchaseList(mPurchases);
    }
}
