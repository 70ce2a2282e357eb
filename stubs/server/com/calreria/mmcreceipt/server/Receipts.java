// Stands in for the app server's receipt detail endpoints and, behind them, the accounting services
// a company connects (QuickBooks Online, FreshBooks, Reckon): one receipt with its line items and images,
// its unread mark, saving its edits (blob/UpdateReceipt), adding, changing and deleting its line
// items (the document's lineItems), the vendor lists and FreshBooks businesses (State.integrationLists,
// per company and integration), choosing the FreshBooks business, and pushing one receipt as a
// FreshBooks expense. The currencies, the other lists and the other pushes are Bills' and Documents'.
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Document;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Receipts {
    static final String QBO = "QuickBook", FRESHBOOKS = "FreshBooks";

    static void register(Server s) {
        State st = s.state;
        s.route("GET", "/api/blob/GetReceiptById", true, c -> receiptById(s, c));
        s.route("GET", "/api/blob/GetImageUrlsByReceiptId", true, c -> imageUrls(st, c));
        s.route("POST", "/api/receipt/UpdateUnreadCountForReceipt", true, c -> markRead(st, c));
        s.route("POST", "/api/blob/UpdateReceipt", true, c -> updateReceipt(st, c));
        s.route("GET", "/api/receipt/GetLineItemByReceiptId", true, c -> st.lineItemsOf(intOr0(c.qInt("receiptId"))));
        s.route("POST", "/api/receipt/InsertLineItemFromClient", true, c -> insertLineItem(st, c));
        s.route("POST", "/api/receipt/UpdateLineItemClient", true, c -> updateLineItem(st, c));
        s.route("POST", "/api/receipt/DeleteLineItemFromClient", true, c -> deleteLineItem(st, c));
        s.route("GET", "/api/quickbook/GetAllVendorMaster", true, c -> Bills.integrationList(st, c, QBO, "vendors"));
        s.route("GET", "/api/FreshBook/GetAllFreshBooksVendorList", true, c -> Bills.integrationList(st, c, FRESHBOOKS, "vendors"));
        s.route("GET", "/api/reckon/GetAllReckonSupplier", true, c -> Bills.integrationList(st, c, "Reckon", "vendors"));
        s.route("POST", "/api/FreshBook/CreateSingleExpense", true, c -> singleExpense(st, c));
    }

    static int intOr0(Integer i) {
        return i == null ? 0 : i;
    }

    /** The company of the call's CompanyId, if the signed-in user is one of its members. */
    static Company company(State st, Call c) {
        Company co = st.company(c.qInt("CompanyId"));
        return co != null && st.membership(st.user(c.session.emailId), co.id) != null ? co : null;
    }

    /** The document of the given id, if the signed-in user is a member of its company. */
    static Document document(State st, Call c, Integer id) {
        Document d = st.document(id);
        return d != null && st.membership(st.user(c.session.emailId), d.companyId) != null ? d : null;
    }

    static Map<String, Object> base(boolean success, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("message", message);
        r.put("success", success);
        return r;
    }

    // GET /api/blob/GetReceiptById?Id → List<ReceiptModel> (with its lineItems)
    static Object receiptById(Server s, Call c) {
        List<Object> out = new ArrayList<>();
        Document d = document(s.state, c, c.qInt("Id"));
        if (d != null) {
            out.add(d);
        }
        return out;
    }

    // GET /api/blob/GetImageUrlsByReceiptId?Id → List<GetImageUrlsByReceiptIdResponse>
    static Object imageUrls(State st, Call c) {
        List<Object> out = new ArrayList<>();
        Document d = document(st, c, c.qInt("Id"));
        if (d != null && d.url != null) out.add(Map.of("url", d.url));
        return out;
    }

    // POST /api/receipt/UpdateUnreadCountForReceipt?Id → BaseResponse
    static Object markRead(State st, Call c) {
        Document d = document(st, c, c.qInt("Id"));
        if (d == null) return base(false, "Receipt not found.");
        d.isReceiptRead = true;
        return base(true, "Receipt marked as read.");
    }

    // POST /api/blob/UpdateReceipt  UpdateReceiptStatusRequest → UpdateReceiptStatusResponse
    static Object updateReceipt(State st, Call c) {
        Document d = document(st, c, c.bInt("Id"));
        if (d == null) return generic(false, 404, "Receipt not found.");
        if (d.status != null && d.status.startsWith("Pushed")) return generic(false, 400, "A pushed receipt can't be changed.");
        d.vendorName = c.b("VendorName");
        d.billDate = c.b("BillDate");
        d.billNumber = c.b("BillNumber");
        d.description = c.b("Description");
        d.taxAmount = dbl(c.b("TaxAmount"));
        d.totalAmount = dbl(c.b("TotalAmount"));
        d.subtotal = c.b("subtotal");
        d.taxType = c.b("TaxType");
        d.vendorAddress = c.b("VendorAddress");
        d.phoneNumber = c.b("PhoneNumber");
        d.clientId = c.b("clientId");
        d.currency = c.b("currency");
        d.markAsBillable = bool(c.b("markAsBillable"));
        d.categoryId = c.b("categoryId");
        d.category = c.b("category");
        d.includeReceiptFB = bool(c.b("Include_Receipt_FB"));
        d.markupPercentFB = dbl(c.b("Markup_Percent_FB"));
        d.addMarkupFB = bool(c.b("Add_Markup_FB"));
        d.isTaxInclusive = bool(c.b("isTaxInclusive"));
        d.note = c.b("note");
        d.paymentAccountId = c.b("paymentAccountId");
        d.paymentAccount = c.b("paymentAccount");
        d.taxRateId = c.b("taxRateId");
        d.taxRate = c.b("taxRate");
        JsonElement items = c.body().get("lineItem");
        if (items != null && items.isJsonArray()) {
            for (JsonElement e : items.getAsJsonArray()) {
                JsonObject li = e.getAsJsonObject();
                JsonObject stored = lineItem(st, li.has("id") ? li.get("id").getAsInt() : 0);
                if (stored != null && stored.get("receiptId").getAsInt() == d.id) li.entrySet().forEach(f -> stored.add(f.getKey(), f.getValue()));
            }
        }
        return generic(true, 200, "Receipt updated successfully.");
    }

    static Map<String, Object> generic(boolean success, int statuscode, String message) {
        return Accounts.generic(success, statuscode, message, null);
    }

    static Double dbl(String v) {
        return v == null || v.isEmpty() ? null : Double.valueOf(v);
    }

    static boolean bool(String v) {
        return Boolean.parseBoolean(v);
    }

    static JsonObject lineItem(State st, int id) {
        for (Document d : st.documents) for (JsonObject li : d.lineItems) if (li.get("id").getAsInt() == id) return li;
        return null;
    }

    /** A line item may be changed only while its receipt can be (not pushed). */
    static Document editable(State st, Call c, JsonObject li) {
        Document d = li == null || !li.has("receiptId") ? null : document(st, c, li.get("receiptId").getAsInt());
        return d == null || (d.status != null && d.status.startsWith("Pushed")) ? null : d;
    }

    // POST /api/receipt/InsertLineItemFromClient  LineItem → FreshBooksGenricResponse<List<LineItem>>
    static Object insertLineItem(State st, Call c) {
        JsonObject li = c.body().deepCopy();
        Document d = editable(st, c, li);
        if (d == null) return Accounts.generic(false, 404, "Receipt not found.", null);
        int id = 1;
        for (Document each : st.documents) for (JsonObject o : each.lineItems) id = Math.max(id, o.get("id").getAsInt() + 1);
        li.addProperty("id", id);
        d.lineItems.add(li);
        return Accounts.generic(true, 200, "Line item added successfully.", st.lineItemsOf(d.id));
    }

    // POST /api/receipt/UpdateLineItemClient  LineItem → BaseResponse
    static Object updateLineItem(State st, Call c) {
        JsonObject stored = lineItem(st, intOr0(c.bInt("id")));
        if (editable(st, c, stored) == null) return base(false, "Line item not found.");
        c.body().entrySet().forEach(f -> { if (!f.getKey().equals("receiptId")) stored.add(f.getKey(), f.getValue()); });
        return base(true, "Line item updated successfully.");
    }

    // POST /api/receipt/DeleteLineItemFromClient?id → BaseResponse
    static Object deleteLineItem(State st, Call c) {
        JsonObject stored = lineItem(st, intOr0(c.qInt("id")));
        if (editable(st, c, stored) == null) return base(false, "Line item not found.");
        st.document(stored.get("receiptId").getAsInt()).lineItems.remove(stored);
        return base(true, "Line item deleted successfully.");
    }

    // POST /api/FreshBook/CreateSingleExpense?docId&CompanyId  the expense → BaseResponse (data: the count),
    // the answer that the batch push carries as its data
    static Object singleExpense(State st, Call c) {
        JsonElement body = c.bodyText == null || c.bodyText.isBlank() ? new JsonObject() : JsonParser.parseString(c.bodyText);
        JsonObject item = body.isJsonObject() ? body.getAsJsonObject().deepCopy() : new JsonObject();
        item.addProperty("docId", c.q("docId"));
        JsonArray items = new JsonArray();
        items.add(item);
        Map<?, ?> pushed = (Map<?, ?>) Documents.push(st, c, items, FRESHBOOKS, "expense");
        return Boolean.TRUE.equals(pushed.get("success")) ? pushed.get("data") : pushed;
    }
}
