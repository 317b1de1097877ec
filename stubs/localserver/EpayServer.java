/*
 * Stand-in for the epay servers (placeholder hosts: the SDK's API under BuildConfig.urlPrefix, the data collection,
 * the connectivity probe): it answers each ".htm"/".data" call the epay pieces make, computing from what it is sent,
 * on a LocalServer. The SDK is pointed at it by its own setting, SdkConfig.setEpaySdkUrl (as the H5 cashier does),
 * the data collection by DataCollect.init's URL, the probe by its config's URL.
 *
 * It holds the user's identity and cards and the merchant's orders. A typed card number (sent encrypted under the flow's
 * key) is of the bank its first six digits name in BANKS (query_card_bin.htm); a number of no bank there is refused.
 * The card of a number (query_card_info.htm) is the held card of its bank and tail, with its phone, else a new card of
 * that bank and tail without one; a held card the server knows whole is named by its bank's quick-pay id instead. A
 * sign SMS code is the last six digits of the phone it goes to, reversed; sign.htm binds a card with the right code. A
 * sign SMS of a typed card (its number, bank and phone) is for the held card of that bank and tail, else for a new
 * card, which sign.htm adds to the held ones. The cashier (get_pay_home.htm, get_pay_amount.htm)
 * shows the order's own amount; the identity the user confirms (check_identity_info.htm, sent encrypted under the
 * flow's key) must be the held user's, which get_identity_info.htm offers masked to a user without identity; a face
 * check's result (fetch_face_result.htm) is that of the check its flow started (faceDetect_main_config.data). Billing
 * is not rebuilt: every payment (pay.htm, sign_pay.htm) answers unpaid unless a test's own call put its order in
 * paidOrders.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EpayServer {
    public static final String API = "/sdk_api/v1/";
    public static final String UNPAID = "060001";
    /** The banks it serves: the first six digits of their card numbers -> the bank's id (its name: the id and "银行"). */
    private static final Map<String, String> BANKS = Map.of("622588", "CMB", "622260", "BCM", "622521", "SPDB", "622848", "ABC");

    public final LocalServer server;
    /** The user's cards of the same identity, as the server gives them (SupportAddBank). */
    public final JSONArray cards = new JSONArray();
    public final List<String> signedQuickPayIds = new CopyOnWriteArrayList<>();
    /** New cards a sign SMS went for, not signed yet (quickPayId -> card). */
    private final Map<String, JSONObject> unsignedCards = new ConcurrentHashMap<>();
    /** The data collection's points, decoded. */
    public final List<JSONObject> collected = new CopyOnWriteArrayList<>();
    public String trueName = "张三";
    public String certNo = "110101199001011238";
    /** The merchant's orders that the SDK pays (id -> amount in yuan), and those a test has paid. */
    public final Map<String, String> orders = new ConcurrentHashMap<>();
    public final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    /** The face checks the flows started (their cross id -> the check's business). */
    private final Map<String, String> faceChecks = new ConcurrentHashMap<>();
    public boolean identified = true;
    /** query_same_identity_bank_cards.htm first asks for a face check (050003). */
    public boolean cardsNeedFace;
    public boolean faceVerified;
    /** Banks that let a card upgrade the identity. */
    public final List<String> upgradeBanks = new ArrayList<>();

    public EpayServer() throws Exception {
        server = new LocalServer().on(API, this::api).on("/datacollect", this::collect)
                .on("/nstool", request -> new LocalServer.Response(200, "text/plain",
                        ("status=ok path=" + request.path).getBytes(StandardCharsets.UTF_8)));
    }

    /** The SDK's base URL (its setting SdkConfig.setEpaySdkUrl). */
    public String apiUrl() {
        return server.url() + API;
    }

    public static String smsCode(String phone) {
        return new StringBuilder(phone.substring(phone.length() - 6)).reverse().toString();
    }

    /** The parameters of the requests to an API, oldest first. */
    public List<JSONObject> calls(String api) throws Exception {
        List<JSONObject> calls = new ArrayList<>();
        for (LocalServer.Request request : server.requests()) {
            if (request.path.equals(API + api)) {
                calls.add(params(request));
            }
        }
        return calls;
    }

    private static JSONObject params(LocalServer.Request request) throws Exception {
        if ("POST".equals(request.method)) {
            return new JSONObject(request.text());
        }
        return new JSONObject(request.params.getOrDefault("params", "{}"));
    }

    private static LocalServer.Response ok(JSONObject body) throws Exception {
        return LocalServer.Response.json(200, body.put("retcode", "000000").put("retdesc", "成功").toString());
    }

    private static LocalServer.Response fail(String code, String desc) throws Exception {
        return LocalServer.Response.json(200, new JSONObject().put("retcode", code).put("retdesc", desc).toString());
    }

    private JSONObject card(String field, String id) throws Exception {
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).optString(field).equals(id)) {
                return cards.getJSONObject(i);
            }
        }
        return null;
    }

    /** The bank of a card number, as query_card_bin.htm answers it; null for a number of no bank it serves. */
    private static JSONObject bank(String cardNo) throws Exception {
        String bankId = cardNo == null || cardNo.length() < 6 ? null : BANKS.get(cardNo.substring(0, 6));
        return bankId == null ? null : new JSONObject().put("bankId", bankId).put("bankName", bankId + "银行").put("cardType", "DEBIT");
    }

    private static String tail(String cardNo) {
        return cardNo.substring(Math.max(0, cardNo.length() - 4));
    }

    /** The held card of a bank and a number's tail; null if none. */
    private JSONObject heldCard(String bankId, String cardNo) throws Exception {
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (card.optString("bankId").equals(bankId) && card.optString("cardNoTail").equals(tail(cardNo))) {
                return card;
            }
        }
        return null;
    }

    /** The card a sign SMS sends the number of: the held one of its bank and tail, else a new one of the phone given. */
    private JSONObject typedCard(JSONObject in, String flow) throws Exception {
        String cardNo = String.valueOf(decrypt(in, flow, "cardNo"));
        String tail = tail(cardNo);
        JSONObject held = heldCard(in.optString("bankId"), cardNo);
        if (held != null) {
            return held;
        }
        String quickPayId = "qp-" + UUID.randomUUID();
        JSONObject card = new JSONObject().put("quickPayId", quickPayId).put("bankQuickPayId", "bank-" + quickPayId)
                .put("bankId", in.optString("bankId")).put("cardNoTail", tail).put("mobilePhone", in.optString("mobilePhone"));
        unsignedCards.put(quickPayId, card);
        return card;
    }

    private LocalServer.Response api(LocalServer.Request request) throws Exception {
        String api = request.path.substring(API.length());
        JSONObject in = params(request);
        String flow = request.headers.getFirst("X-CrosId");
        // the order a call is for: the one it names, else its session's (the platform's order)
        String orderId = in.optString("orderId", in.optString("sessionId"));
        String amount = orders.get(orderId);
        switch (api) {
            case "check_identity_info.htm":
                // the masked name and id number the user confirmed, encrypted under the flow's key
                if (!in.has("trueName") || maskedTrueName().equals(decrypt(in, flow, "trueName"))
                        && maskedCertNo().equals(decrypt(in, flow, "certNo"))) {
                    return ok(new JSONObject());
                }
                return fail("016010", "身份信息不一致");
            case "modify_auth_info.htm":
            case "reject_free_pay.htm":
            case "send_risk_pre_pay.htm":
                return ok(new JSONObject());
            case "get_identity_info.htm": {
                // a user without identity here is offered the account's, masked
                JSONObject answer = new JSONObject().put("identityInfo", new JSONObject().put("trueName", identified ? trueName : "")
                        .put("identified", identified));
                return ok(identified ? answer : answer.put("queryIdentityInfo", new JSONObject()
                        .put("maskedTrueName", maskedTrueName()).put("maskedCertNo", maskedCertNo())));
            }
            case "query_same_identity_bank_cards.htm":
                if (cardsNeedFace && !faceVerified) {
                    return LocalServer.Response.json(200, new JSONObject().put("retcode", "050003").put("retdesc", "需要人脸验证")
                            .put("riskType", new JSONObject().put("faceType", "H5")).toString());
                }
                return ok(new JSONObject().put("bankCards", cards).put("riskValidateItems", new JSONArray().put("QUICK_PAY_SMS"))
                        .put("showAgreementInfos", new JSONArray().put(new JSONObject().put("title", "快捷支付服务协议")
                                .put("url", server.url() + "/agreement"))));
            case "send_sign_authcode.htm":
            case "send_sign_pay_authcode.htm": {
                JSONObject card = in.has("prefillQuickPayId") ? card("quickPayId", in.getString("prefillQuickPayId")) : typedCard(in, flow);
                if (card == null) {
                    return fail("016003", "银行卡不存在");
                }
                return ok(new JSONObject().put("chargeId", "charge-" + card.getString("quickPayId"))
                        .put("quickPayId", card.getString("quickPayId")).put("attach", api).put("paySchemaId", "schema-1"));
            }
            case "sign.htm": {
                String quickPayId = in.optString("quickPayId");
                JSONObject card = unsignedCards.containsKey(quickPayId) ? unsignedCards.get(quickPayId) : card("quickPayId", quickPayId);
                if (card == null || !smsCode(card.getString("mobilePhone")).equals(in.optString("authCode"))) {
                    return fail("017203", "验证码错误");
                }
                if (unsignedCards.remove(quickPayId) != null) {
                    cards.put(card);
                }
                signedQuickPayIds.add(card.getString("quickPayId"));
                return ok(new JSONObject().put("cardInfo", new JSONObject(card.toString()).put("useable", "USEABLE"))
                        .put("verifyToken", "token-" + card.getString("quickPayId")));
            }
            case "sign_pay.htm":
            case "pay.htm":
                if (amount == null) {
                    return fail("060404", "订单不存在");
                }
                return paidOrders.contains(orderId) ? ok(new JSONObject().put("orderId", orderId)) : fail(UNPAID, "未支付");
            case "get_deduction_by_bank.htm": {
                JSONObject card = card("bankId", in.optString("bankId"));
                return ok(card == null ? new JSONObject() : new JSONObject().put("promotionId", "promo-" + in.getString("bankId"))
                        .put("couponType", "REALTIME").put("amountDesc", "立减1元"));
            }
            case "judge_bank_allow_Upgrade.htm": {
                boolean allow = upgradeBanks.contains(in.optString("bankId"));
                return ok(new JSONObject().put("isAllowUpgrade", allow).put("isAllowSign", true)
                        .put("unSupportDesc", allow ? "" : "该银行暂不支持升级实名"));
            }
            case "query_card_info.htm": {
                String cardNo = decrypt(in, flow, "cardNo");
                JSONObject bank = bank(cardNo);
                JSONObject card = in.has("prefillQuickPayId") ? card("bankQuickPayId", in.getString("prefillQuickPayId"))
                        : bank == null ? null : heldCard(bank.getString("bankId"), cardNo);
                if (card != null) {
                    return ok(new JSONObject(card.toString()));
                }
                return bank == null ? fail("016005", "暂不支持该银行卡") : ok(bank.put("cardNoTail", tail(cardNo)));
            }
            case "query_card_bin.htm": {
                JSONObject bank = bank(decrypt(in, flow, "cardNo"));
                return bank == null ? fail("016005", "暂不支持该银行卡") : ok(bank);
            }
            case "faceDetect_main_config.data":
                faceChecks.put(String.valueOf(flow), in.optString("faceDetectBizType"));
                return ok(new JSONObject().put("suggestChannel", "H5").put("livenessSeq", "blink").put("faceDegrade", false));
            case "fetch_face_result.htm":
                if (in.optString("verifyId").isEmpty() || !in.optString("bizType").equals(faceChecks.get(String.valueOf(flow)))) {
                    return fail("050010", "人脸验证未完成");
                }
                faceVerified = true;
                return ok(new JSONObject().put("verifyId", in.getString("verifyId")).put("result", "SUCCESS"));
            case "get_pay_home.htm": {
                if (amount == null) {
                    return fail("060404", "订单不存在");
                }
                JSONArray payCards = new JSONArray();
                for (int i = 0; i < cards.length(); i++) {
                    payCards.put(new JSONObject(cards.getJSONObject(i).toString()).put("baseVerifyPolicy",
                            new JSONArray().put(new JSONObject().put("verifyItem", "PAY_PASSWORD"))
                                    .put(new JSONObject().put("verifyItem", "QUICK_PAY_SMS"))));
                }
                return ok(new JSONObject().put("cards", payCards)
                        .put("openPasswordFreeInfo", new JSONObject().put("openTitle", "开通小额免密支付"))
                        .put("payTableShowConfig", new JSONObject().put("orderAmount", amount)
                                .put("bankCardDesc", payCards.length() == 0 ? "" : payCards.getJSONObject(0).optString("bankName"))));
            }
            case "get_pay_amount.htm":
                return amount == null ? fail("060404", "订单不存在") : ok(new JSONObject().put("needQueryVerifyItem", false)
                        .put("amount", new JSONObject().put("orderAmount", amount).put("displayPayOrderAmount", amount)
                                .put("displayQuickPayAmount", amount)));
            default:
                return fail("FC0404", "no api " + api);
        }
    }

    private String maskedTrueName() {
        return "*" + trueName.substring(1);
    }

    private String maskedCertNo() {
        return certNo.charAt(0) + "****" + certNo.substring(certNo.length() - 1);
    }

    /** A field the SDK sent encrypted: AES under the first 16 hex digits of the MD5 of the session and the flow's cross id. */
    private static String decrypt(JSONObject in, String flow, String field) throws Exception {
        String seed = flow == null ? "" : in.optString("sessionId", "null") + "/" + flow;
        String key = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5")
                .digest(seed.getBytes(StandardCharsets.UTF_8)))).substring(0, 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        try {
            return new String(cipher.doFinal(Base64.getDecoder().decode(in.optString(field))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private LocalServer.Response collect(LocalServer.Request request) throws Exception {
        byte[] body = request.body;
        if ("gzip".equals(request.headers.getFirst("Content-Encoding"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new GZIPInputStream(new ByteArrayInputStream(body)).transferTo(out);
            body = out.toByteArray();
        }
        JSONArray points = new JSONArray(new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8));
        for (int i = 0; i < points.length(); i++) {
            collected.add(points.getJSONObject(i));
        }
        return new LocalServer.Response(200, "text/plain", new byte[0]);
    }
}
