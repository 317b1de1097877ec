/*
 * Runs the add-card flow: the constructor reads type, UUID, scene and an optional card to re-sign
 * from the route JSON, start opens AddCardActivity, and deal ends the flow when a page reports its
 * result. Pages reach this controller through ControllerRouter under "card" and read or change its
 * public fields; reSignCard, for one, decides which presenter OnlyAddCard1Fragment uses. Without a
 * callback the flow ends by leaving the SDK; with one it closes its pages and answers with the
 * bound card's quickPayId.
 */
package com.netease.epay.sdk.card;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.biz.ConfirmPresenterProvider;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.card.presenter.OnlyAddCardSyncOwnedCardsConfirmPresenter;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * The add-card flow ("card"): its type (3 add, 4 upgrade the identity, 13 sign at the gate), the card to re-sign and
 * the face check's result. It opens AddCardActivity; its result carries the bound card's quickPayId, and its pages
 * close with it.
 */
public class AddOrVerifyCardController extends BaseController {
    public final int type;
    public final String uuid;
    public final String sceneType;
    public Card reSignCard;
    public Card recommendReSignCard;
    public String livenessId;
    public boolean isFaceSuccess;

    public AddOrVerifyCardController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        // Missing keys fall back to the defaults of optInt and optString rather than failing.
        type = json.optInt("type");
        uuid = json.optString("UUID");
        sceneType = json.optString("sceneType");
        // getCardJson puts the card in as a JSON string, so it is parsed back into a Card here.
        reSignCard = SdkGson.toObject(json.optString("reSignCard"), Card.class);
        // A business type already set by an enclosing flow is kept; addCard clears it first, so a
        // standalone add-card call gets BIZ_ADD_CARD.
        if (CoreData.biz == null) {
            CoreData.biz = BizType.BIZ_ADD_CARD;
        }
    }

    public static JsonBuilder getJsonForCard() {
        return new JsonBuilder().addBizType();
    }

    public static JSONObject getJsonObjForCard() {
        return getJsonForCard().build();
    }

    /** The card is bound for someone whose identity is not known (the scene "NOT_IDENTITY"). */
    public static boolean isNotIdentityScene() {
        // Looks at the newest running card flow; with none running the answer is false.
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        return controller != null && "NOT_IDENTITY".equals(controller.sceneType);
    }

    @Override
    public void start(Context context) {
        // The provider is installed before the page opens, so owned-card sync confirmations in
        // this flow use OnlyAddCardSyncOwnedCardsConfirmPresenter.
        SyncOwnedCardsHelper.injectPresenterProvider(new ConfirmPresenterProvider(OnlyAddCardSyncOwnedCardsConfirmPresenter::new));
        context.startActivity(new Intent(context, AddCardActivity.class));
    }

    /** Opens the add-card page again to re-sign the recommended card. */
    public void reEnterToReSign(Context context) {
        // The recommended card is swapped in before the page opens, so OnlyAddCard1Fragment picks
        // ReSignCardFirstPresenter; if recommendReSignCard is null, the new page adds a card
        // instead.
        reSignCard = recommendReSignCard;
        context.startActivity(new Intent(context, AddCardActivity.class).putExtra("reEnter", true));
    }

    @Override
    public void deal(BaseEvent event) {
        JSONObject data = new JSONObject();
        // Only a non-empty String event object becomes the quickPayId; otherwise the result
        // carries an empty data object.
        if (event.obj instanceof String && !TextUtils.isEmpty((String) event.obj)) {
            LogicUtil.jsonPut(data, "quickPayId", event.obj);
        }
        // Without a callback exitSDK removes the flow and closes pages; with one, pages close here
        // and exitByCallBack removes the flow before answering.
        if (callback == null) {
            exitSDK(event);
        } else {
            FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptOne(null);
            exitByCallBack(new ControllerResult(event.code, event.msg, data, event.activity));
        }
    }
}
