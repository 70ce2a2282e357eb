// Stands in for the app server's receipt detail endpoints and, behind them, the accounting services
// a company connects (QuickBooks Online, FreshBooks): one receipt with its line items and images,
// its unread mark, saving its edits (blob/UpdateReceipt), adding, changing and deleting its line
// items, the service's lists the detail screen chooses from (categories, vendors, customers,
// classes, tax rates, payment accounts, currencies, FreshBooks businesses; State.integrationLists,
// per company and integration), choosing the FreshBooks business, and pushing a receipt as a bill
// or an expense: each push is checked against the company's connection, recorded in State.pushes,
// and moves the document to "Pushed to …".
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Document;
import com.calreria.mmcreceipt.server.State.IntegrationLists;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Date;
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
        s.route("GET", "/api/User/GetAllCurrency", true, c -> st.currencies);
        s.route("GET", "/api/Category/GetAllAccountCategory", true, c -> list(st, c, null, "categories"));
        s.route("GET", "/api/QuickBook/GetAllAccount", true, c -> list(st, c, QBO, "categories"));
        s.route("GET", "/api/quickbook/GetAllVendorMaster", true, c -> list(st, c, QBO, "vendors"));
        s.route("GET", "/api/QuickBook/getAllCustomer", true, c -> list(st, c, QBO, "customers"));
        s.route("GET", "/api/quickbook/GetAllClass", true, c -> list(st, c, QBO, "classes"));
        s.route("GET", "/api/quickbook/GetAllTaxRates3", true, c -> list(st, c, QBO, "taxRates"));
        s.route("GET", "/api/quickbook/GetAllPaymentAccount", true, c -> list(st, c, QBO, "paymentAccounts"));
        s.route("GET", "/api/FreshBook/GetCategories", true, c -> freshBooksCategories(st, c));
        s.route("GET", "/api/FreshBook/GetAllFreshBooksVendorList", true, c -> list(st, c, FRESHBOOKS, "vendors"));
        s.route("GET", "/api/FreshBook/GetClients", true, c -> list(st, c, FRESHBOOKS, "customers"));
        s.route("GET", "/api/FreshBook/GetBusinessMemebers", true, c -> businesses(st, c));
        s.route("POST", "/api/FreshBook/UpdateFreshbookAccountId", true, c -> selectBusiness(st, c));
        s.route("GET", "/api/FreshBook/FreshBooksAuthCheck", true, c -> freshBooksAuthorized(company(st, c)));
        s.route("POST", "/api/quickbook/CreateBills2", true, c -> push(s, c, QBO, "bill", c.bodyText));
        s.route("POST", "/api/QuickBook/CreateExpense2", true, c -> push(s, c, QBO, "expense", c.bodyText));
        s.route("POST", "/api/FreshBook/CreateSingleOrMultipleBills", true, c -> push(s, c, FRESHBOOKS, "bill", c.bodyText));
        s.route("POST", "/api/FreshBook/CreateSingleExpense", true, c -> push(s, c, FRESHBOOKS, "expense", null));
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
            JsonObject o = s.gson.toJsonTree(d).getAsJsonObject();
            JsonArray items = new JsonArray();
            s.state.lineItemsOf(d.id).forEach(items::add);
            o.add("lineItems", items);
            out.add(o);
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

    static Boolean bool(String v) {
        return v == null ? null : Boolean.valueOf(v);
    }

    static JsonObject lineItem(State st, int id) {
        for (JsonObject li : st.lineItems) if (li.get("id").getAsInt() == id) return li;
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
        for (JsonObject o : st.lineItems) id = Math.max(id, o.get("id").getAsInt() + 1);
        li.addProperty("id", id);
        st.lineItems.add(li);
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
        st.lineItems.remove(stored);
        return base(true, "Line item deleted successfully.");
    }

    /**
     * One of the company's lists for an integration → FreshBooksGenricResponse<List<…>>; integration null
     * = the app's own categories (no service connected). A company not connected to it gets 403.
     */
    static Object list(State st, Call c, String integration, String which) {
        Company co = company(st, c);
        if (co == null) return Accounts.generic(false, 404, "Company not found.", null);
        if (integration != null && !connected(co, integration)) return Accounts.generic(false, 403, integration + " is not connected.", null);
        IntegrationLists l = st.integrationLists(co.id, integration == null ? "" : integration);
        if (l == null) return Accounts.generic(true, 200, "Success", new JsonArray());
        switch (which) {
            case "categories": return Accounts.generic(true, 200, "Success", l.categories);
            case "vendors": return Accounts.generic(true, 200, "Success", l.vendors);
            case "customers": return Accounts.generic(true, 200, "Success", l.customers);
            case "classes": return Accounts.generic(true, 200, "Success", l.classes);
            case "taxRates": return Accounts.generic(true, 200, "Success", l.taxRates);
            default: return Accounts.generic(true, 200, "Success", l.paymentAccounts);
        }
    }

    static boolean connected(Company co, String integration) {
        if (!integration.equals(co.integrationWith)) return false;
        return QBO.equals(integration) ? co.isQuickBooksConnected : freshBooksAuthorized(co);
    }

    static boolean freshBooksAuthorized(Company co) {
        return co != null && FRESHBOOKS.equals(co.integrationWith) && co.isFreshbookAuthorize;
    }

    // GET /api/FreshBook/GetCategories?CompanyId → FreshBooksGenricResponse<FreshBooksCategoriesResponse>
    @SuppressWarnings("unchecked")
    static Object freshBooksCategories(State st, Call c) {
        Map<String, Object> r = (Map<String, Object>) list(st, c, FRESHBOOKS, "categories");
        JsonArray cats = (JsonArray) r.get("data");
        if (cats != null) {
            JsonObject page = new JsonObject();
            page.add("categories", cats);
            page.addProperty("page", 1);
            page.addProperty("pages", 1);
            page.addProperty("per_page", cats.size());
            page.addProperty("total", cats.size());
            r.put("data", page);
        }
        return r;
    }

    // GET /api/FreshBook/GetBusinessMemebers?CompanyId&user_type&emailId → FreshBooksGenricResponse<List<FreshBooksBusinessMembersResponse>>
    static Object businesses(State st, Call c) {
        Company co = company(st, c);
        if (co == null) return Accounts.generic(false, 404, "Company not found.", null);
        if (!freshBooksAuthorized(co)) return Accounts.generic(false, 403, "FreshBooks is not authorized.", null);
        JsonArray out = new JsonArray();
        IntegrationLists l = st.integrationLists(co.id, FRESHBOOKS);
        if (l != null) {
            for (JsonElement e : l.businesses) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.addProperty("isSelected", co.selectedBusinessId != null && co.selectedBusinessId == b.get("id").getAsInt());
                out.add(b);
            }
        }
        return Accounts.generic(true, 200, "Success", out);
    }

    // POST /api/FreshBook/UpdateFreshbookAccountId?accountId&businessId&freshBooksBusinessName&CompanyId&isSelected&canPushFreshBooksBill&… → BaseResponse
    static Object selectBusiness(State st, Call c) {
        Company co = company(st, c);
        Integer businessId = c.qInt("businessId");
        IntegrationLists l = co == null ? null : st.integrationLists(co.id, FRESHBOOKS);
        if (l == null || businessId == null) return base(false, "Business not found.");
        for (JsonElement e : l.businesses) {
            if (e.getAsJsonObject().get("id").getAsInt() != businessId) continue;
            co.selectedBusinessId = businessId;
            co.selectedAccountId = c.q("accountId");
            co.selectedFreshBooksBusinessName = c.q("freshBooksBusinessName");
            co.canPushFreshBooksBill = c.qBool("canPushFreshBooksBill");
            return base(true, "Business selected successfully.");
        }
        return base(false, "Business not found.");
    }

    /**
     * Pushes the documents of the body (a list with docId, or the docId query of CreateSingleExpense) to
     * the integration: 403 when the company isn't connected to it, 406 when FreshBooks has no business
     * chosen; each document must be the company's and not yet pushed. → FreshBooksGenricResponse<BaseResponse>
     */
    static Object push(Server s, Call c, String integration, String kind, String listBody) {
        State st = s.state;
        Company co = company(st, c);
        if (co == null) return Accounts.generic(false, 404, "Company not found.", null);
        if (!connected(co, integration)) return Accounts.generic(false, 403, integration + " is not connected.", null);
        if (FRESHBOOKS.equals(integration) && co.selectedBusinessId == null) return Accounts.generic(false, 406, "Please select a FreshBooks business first.", null);
        List<JsonElement> bodies = new ArrayList<>();
        List<Document> docs = new ArrayList<>();
        if (listBody == null) {
            bodies.add(c.bodyText == null || c.bodyText.isBlank() ? new JsonObject() : JsonParser.parseString(c.bodyText));
            docs.add(document(st, c, c.qInt("docId")));
        } else {
            for (JsonElement e : JsonParser.parseString(listBody).getAsJsonArray()) {
                JsonElement id = e.getAsJsonObject().get("docId");
                bodies.add(e);
                docs.add(id == null || id.isJsonNull() ? null : document(st, c, id.getAsInt()));
            }
        }
        for (Document d : docs) {
            if (d == null || d.companyId != co.id) return Accounts.generic(false, 404, "Receipt not found.", null);
            if (d.status != null && d.status.startsWith("Pushed")) return Accounts.generic(false, 400, "The receipt has already been pushed.", null);
        }
        String status = QBO.equals(integration) ? "Pushed to QuickBook" : "Pushed to freshbook";
        for (int i = 0; i < docs.size(); i++) {
            State.Push p = new State.Push();
            p.docId = docs.get(i).id;
            p.companyId = co.id;
            p.integration = integration;
            p.kind = kind;
            p.pushedAt = State.format(new Date());
            p.body = bodies.get(i);
            st.pushes.add(p);
            docs.get(i).status = status;
        }
        return Accounts.generic(true, 200, docs.size() + " receipt(s) pushed to " + integration + " as " + kind + ".", null);
    }
}
