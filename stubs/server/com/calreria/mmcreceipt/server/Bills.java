// Stands in for the app server's endpoints that the Create bill screen calls: the currency list
// (User/GetAllCurrency), the lists it reads from the company's accounting software (payment
// accounts, categories, customers, vendors, tax rates, classes, tracking categories and Reckon
// classifications; each answers the company's list stored in State.integrationLists; the create
// sales invoice screen reads the same lists) and the manual bill (receipt/CreateManualReceiptAsync:
// a new Ready document; a body marked IsManualInvoice is a sales invoice, made by Invoices.create).
// The bills' pushes are Documents'.
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Document;
import com.calreria.mmcreceipt.server.State.IntegrationList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

class Bills {
    static void register(Server s) {
        State st = s.state;
        s.route("GET", "/api/User/GetAllCurrency", true, c -> st.currencies);
        list(s, "api/quickbook/GetAllPaymentAccount", "QuickBook", "paymentAccounts");
        list(s, "/api/QuickBook/GetAllAccount", "QuickBook", "categories");
        list(s, "/api/QuickBook/getAllCustomer", "QuickBook", "customers");
        list(s, "api/quickbook/GetAllTaxRates3", "QuickBook", "taxRates");
        list(s, "api/quickbook/GetAllClass", "QuickBook", "classes");
        list(s, "api/quickbooksdesktop/GetQuickBooksDesktopCategory", "QuickBooksDesktop", "categories");
        list(s, "api/quickbooksdesktop/GetQuickBooksDesktopCustomer", "QuickBooksDesktop", "customers");
        list(s, "api/xero/GetAllAccounts", "Xero", "categories");
        list(s, "api/xero/GetAllTax", "Xero", "taxRates");
        list(s, "api/xero/GetTrackingCategories", "Xero", "trackingCategories");
        s.route("GET", "/api/xero/GetVendorOrCustomer", true,
                c -> integrationList(st, c, "Xero", c.qBool("isSupplier") ? "vendors" : "customers"));
        list(s, "api/reckon/GetReckonChartOfAllAccounts", "Reckon", "categories");
        list(s, "api/reckon/GetReckonTaxGroup", "Reckon", "taxRates");
        list(s, "api/reckon/GetReckonClassification", "Reckon", "classifications");
        list(s, "/api/ZarMoney/GetAllFinancialAccounts", "ZarMoney", "categories");
        list(s, "api/Category/GetAllAccountCategory", null, "categories");
        list(s, "/api/FreshBook/GetClients", "FreshBooks", "customers");
        s.route("GET", "/api/FreshBook/GetCategories", true, c -> freshBooksCategories(st, c));
        // the create sales invoice screen's manual invoice comes the same way, marked IsManualInvoice
        s.route("POST", "/api/receipt/CreateManualReceiptAsync", true,
                c -> "true".equalsIgnoreCase(c.b("IsManualInvoice")) ? Invoices.create(st, c) : createManualBill(st, c));
    }

    private static void list(Server s, String path, String integration, String name) {
        s.route("GET", path.startsWith("/") ? path : "/" + path, true, c -> integrationList(s.state, c, integration, name));
    }

    /** The company named by CompanyId (else the caller's): its stored list, when it is connected to that integration. */
    static Object integrationList(State st, Call c, String integration, String name) {
        Integer id = c.qInt("CompanyId");
        Company co = st.company(id != null ? id : c.session.companyId);
        if (co == null) return Accounts.generic(false, 404, "Company not found.", null);
        if (integration != null && !integration.equals(co.integrationWith)) {
            return Accounts.generic(false, 403, integration + " is not connected.", null);
        }
        for (IntegrationList l : st.integrationLists) {
            if (l.companyId == co.id && name.equals(l.list) && (integration == null || integration.equals(l.integration))) {
                return Accounts.generic(true, 200, "Success", l.items);
            }
        }
        return Accounts.generic(true, 200, "Success", new ArrayList<>());
    }

    // GET /api/FreshBook/GetCategories?CompanyId → FreshBooksGenricResponse<FreshBooksCategoriesResponse>
    static Object freshBooksCategories(State st, Call c) {
        Object r = integrationList(st, c, "FreshBooks", "categories");
        @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) r;
        if (Boolean.TRUE.equals(m.get("success"))) {
            Map<String, Object> wrapped = new LinkedHashMap<>();
            wrapped.put("categories", m.get("data"));
            m.put("data", wrapped);
        }
        return m;
    }

    // POST /api/receipt/CreateManualReceiptAsync  CreateReceiptBillModel → ManualInvoiceResponse (data: the new id)
    static Object createManualBill(State st, Call c) {
        Integer companyId = c.bInt("companyId");
        Company co = st.company(companyId);
        String email = c.b("emailId");
        if (co == null || st.membership(st.user(email), companyId) == null || !email.equalsIgnoreCase(c.session.emailId)) {
            return manual(false, 400, "The company or user is not valid.", null);
        }
        if (c.b("vendorName") == null || c.b("vendorName").isBlank() || c.b("billNumber") == null || c.b("billNumber").isBlank()) {
            return manual(false, 400, "The vendor name and bill number are required.", null);
        }
        Document d = storeManual(st, c, co);
        d.isExpense = true;
        d.isManualBill = true;
        d.paymentAccount = c.b("paymentAccount");
        d.paymentAccountId = c.b("paymentAccountId");
        d.markAsBillable = "true".equalsIgnoreCase(c.b("MarkAsBillable"));
        d.clientId = d.markAsBillable ? c.b("CustomerId") : null;
        d.addMarkupFB = "true".equalsIgnoreCase(c.b("AddMarkup"));
        d.markupPercentFB = number(c.b("MarkupPercent"));
        return manual(true, 200, "Bill created successfully.", String.valueOf(d.id));
    }

    /**
     * A manual bill or sales invoice (Invoices.create), stored Ready by the signed-in user (its uploader,
     * by name) with its line items and its first line's category.
     */
    static Document storeManual(State st, Call c, Company co) {
        Document d = new Document();
        d.id = 1 + st.documents.stream().mapToInt(x -> x.id).max().orElse(0);
        d.companyId = co.id;
        d.createdBy = c.session.emailId;
        State.User u = st.user(d.createdBy);
        d.uploadedBy = (u.firstName + " " + u.lastName).trim();
        d.assignTo = d.createdBy;
        d.status = "Ready to Publish";
        d.createdDate = State.format(new Date());
        d.vendorName = c.b("vendorName").trim();
        d.vendorAddress = c.b("vendorAddress");
        d.phoneNumber = c.b("phoneNumber");
        d.billNumber = c.b("billNumber");
        // the server keeps a date and time, as it answers every date (State.DATE_FORMAT)
        d.billDate = c.b("billDate") != null && c.b("billDate").length() == 10 ? c.b("billDate") + "T00:00:00" : c.b("billDate");
        d.currency = c.b("currency");
        for (Map<String, Object> cur : st.currencies) if (String.valueOf(cur.get("code")).equals(d.currency)) d.symbol = (String) cur.get("symbol");
        d.subtotal = c.b("subTotal");
        d.taxAmount = number(c.b("taxAmount"));
        d.totalAmount = number(c.b("totalAmount"));
        d.isTaxInclusive = "true".equalsIgnoreCase(c.b("isTaxInclusive"));
        d.note = c.b("note");
        storeLines(c, d);
        // the document's category is its first line's, as the lists show it
        JsonElement category = d.lineItems.isEmpty() ? null : d.lineItems.get(0).get("freshBooksCategory");
        if (category != null && category.isJsonPrimitive()) d.category = category.getAsString();
        st.documents.add(d);
        return d;
    }

    /** The body's lineItem list, stored on [d] as the app reads it back (LineItem's keys in lower camel case). */
    static void storeLines(Call c, Document d) {
        d.lineItems = new ArrayList<>();
        JsonElement lines = c.body().get("lineItem");
        int n = 0;
        if (lines != null && lines.isJsonArray()) {
            for (JsonElement e : lines.getAsJsonArray()) {
                JsonObject line = new JsonObject();
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    line.add(Character.toLowerCase(f.getKey().charAt(0)) + f.getKey().substring(1), f.getValue());
                }
                line.addProperty("id", d.id * 100 + ++n);
                line.addProperty("receiptId", d.id);
                d.lineItems.add(line);
            }
        }
    }

    static Map<String, Object> manual(boolean success, int statuscode, String message, String data) {
        Map<String, Object> r = Accounts.generic(success, statuscode, message, null);
        r.put("data", data);
        return r;
    }

    static Double number(String s) {
        try {
            return s == null || s.isEmpty() ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            throw new Server.BadRequest("The value '" + s + "' is not a valid number.");
        }
    }
}
