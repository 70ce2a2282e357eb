// Stands in for the app server's endpoints behind the create sales invoice screen: the currency list,
// the lists a company's accounting software holds (categories, customers, tax groups, classes,
// Reckon classifications, Xero tracking categories; data.json "invoiceBooks", per company id), the
// manual invoice (Receipt/CreateManualReceiptAsync, stored as a Ready document) and the pushes of a
// stored sales invoice to QuickBooks Online, Xero, Reckon and FreshBooks (each push is recorded in
// State.invoicePushes and sets the document's status to "Pushed to ...").
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Document;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Invoices {

    static void register(Server s) {
        State st = s.state;
        s.route("GET", "/api/User/GetAllCurrency", true, c -> st.invoiceCurrencies);
        s.route("GET", "/api/QuickBook/GetAllAccount", true, c -> books(st, c, "QuickBook", "categories"));
        s.route("GET", "/api/QuickBook/getAllCustomer", true, c -> books(st, c, "QuickBook", "customers"));
        s.route("GET", "/api/quickbook/GetAllTaxRates3", true, c -> books(st, c, "QuickBook", "taxGroups"));
        s.route("GET", "/api/quickbook/GetAllClass", true, c -> books(st, c, "QuickBook", "classes"));
        s.route("GET", "/api/xero/GetAllAccounts", true, c -> books(st, c, "Xero", "categories"));
        s.route("GET", "/api/xero/GetAllTax", true, c -> books(st, c, "Xero", "taxGroups"));
        s.route("GET", "/api/xero/GetTrackingCategories", true, c -> books(st, c, "Xero", "trackingCategories"));
        s.route("GET", "/api/reckon/GetReckonChartOfAllAccounts", true, c -> books(st, c, "Reckon", "categories"));
        s.route("GET", "/api/reckon/GetReckonTaxGroup", true, c -> books(st, c, "Reckon", "taxGroups"));
        s.route("GET", "/api/reckon/GetReckonClassification", true, c -> books(st, c, "Reckon", "classifications"));
        s.route("GET", "/api/FreshBook/GetCategories", true, c -> {
            Object categories = books(st, c, "FreshBooks", "categories");
            if (!(categories instanceof Map) || !Boolean.TRUE.equals(((Map<?, ?>) categories).get("success"))) return categories;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("categories", ((Map<?, ?>) categories).get("data"));
            return Accounts.generic(true, 200, "Success", data);
        });
        s.route("POST", "/api/receipt/CreateManualReceiptAsync", true, c -> create(st, c));
        s.route("POST", "/api/QuickBook/CreateSalesInvoice3", true, c -> push(st, c, "QuickBook", "Pushed to QuickBook"));
        s.route("POST", "/api/xero/CreateBill", true, c -> push(st, c, "Xero", "Pushed to Xero"));
        s.route("POST", "/api/reckon/CreateSalesInvoice", true, c -> push(st, c, "Reckon", "Pushed to Reckon"));
        s.route("POST", "/api/freshbook/CreateSingleOrMultipleSalesInvoice", true, c -> push(st, c, "FreshBooks", "Pushed to freshbook"));
    }

    /** The company of the call: its companyId query, else the session's. */
    static Company company(State st, Call c) {
        Integer id = c.qInt("companyId");
        return st.company(id != null ? id : c.session.companyId);
    }

    // GET ...?companyId → FreshBooksGenricResponse<List<…>>: one of the lists the company's accounting software holds
    static Object books(State st, Call c, String integration, String list) {
        Company co = company(st, c);
        if (co == null) return Accounts.generic(false, 404, "Company not found.", null);
        if (!integration.equals(co.integrationWith)) {
            return Accounts.generic(false, 400, "The company is not connected with " + integration + ".", null);
        }
        Map<String, List<Map<String, Object>>> books = st.invoiceBooks.get(String.valueOf(co.id));
        List<Map<String, Object>> items = books == null ? null : books.get(list);
        return Accounts.generic(true, 200, "Success", items == null ? new ArrayList<>() : items);
    }

    // POST api/receipt/CreateManualReceiptAsync, body CreateReceiptModel → ManualInvoiceResponse (data: the new document's id)
    static Object create(State st, Call c) {
        Integer companyId = c.bInt("companyId");
        Company co = st.company(companyId);
        if (co == null || st.membership(st.user(c.session.emailId), companyId) == null) {
            return Accounts.generic(false, 403, "You are not a member of this company.", null);
        }
        String vendor = c.b("vendorName");
        if (vendor == null || vendor.isBlank() || c.b("billNumber") == null || c.b("billNumber").isBlank()) {
            return Accounts.generic(false, 400, "The customer name and the invoice number are required.", null);
        }
        Document d = new Document();
        d.id = st.documents.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        d.companyId = co.id;
        d.createdBy = c.session.emailId;
        d.uploadedBy = c.session.emailId;
        d.status = "Ready to Publish";
        d.isSalesInvoice = "true".equalsIgnoreCase(c.b("IsManualInvoice"));
        d.isExpense = !d.isSalesInvoice;
        d.createdDate = State.format(new Date());
        d.vendorName = vendor.trim();
        d.vendorAddress = c.b("vendorAddress");
        d.phoneNumber = c.b("phoneNumber");
        d.billNumber = c.b("billNumber");
        // stored as the server keeps dates (State.DATE_FORMAT)
        d.billDate = c.b("billDate") != null && c.b("billDate").length() == 10 ? c.b("billDate") + "T00:00:00" : c.b("billDate");
        d.currency = c.b("currency");
        d.subtotal = c.b("subTotal");
        d.taxAmount = c.b("taxAmount") == null ? null : Double.valueOf(c.b("taxAmount"));
        d.totalAmount = c.b("totalAmount") == null ? null : Double.valueOf(c.b("totalAmount"));
        d.isTaxInclusive = "true".equalsIgnoreCase(c.b("isTaxInclusive"));
        d.taxRate = c.b("taxRate");
        d.taxRateId = c.b("taxRateId");
        d.note = c.b("note");
        d.lineItems = new ArrayList<>();
        JsonElement lines = c.body().get("lineItem");
        if (lines != null && lines.isJsonArray()) {
            int n = 0;
            for (JsonElement e : lines.getAsJsonArray()) {
                // stored in the shape the app reads back (LineItem's keys start in lower case)
                Map<String, Object> line = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    String k = f.getKey();
                    line.put(Character.toLowerCase(k.charAt(0)) + k.substring(1), new Gson().fromJson(f.getValue(), Object.class));
                }
                line.put("id", d.id * 100 + ++n);
                line.put("receiptId", d.id);
                d.lineItems.add(line);
            }
        }
        st.documents.add(d);
        return Accounts.generic(true, 200, (d.isSalesInvoice ? "Invoice" : "Bill") + " created successfully.", String.valueOf(d.id));
    }

    // POST the integration's push, body a list of requests each naming its docId → FreshBooksGenricResponse
    static Object push(State st, Call c, String integration, String status) {
        Company co = company(st, c);
        if (co == null) return Accounts.generic(false, 404, "Company not found.", null);
        if (!integration.equals(co.integrationWith)) {
            return Accounts.generic(false, 400, "The company is not connected with " + integration + ".", null);
        }
        JsonElement body = c.bodyText == null || c.bodyText.isBlank() ? new JsonArray() : JsonParser.parseString(c.bodyText);
        if (!body.isJsonArray() || body.getAsJsonArray().size() == 0) {
            return Accounts.generic(false, 400, "Nothing to push.", null);
        }
        List<Document> pushed = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Integer docId = o.has("docId") && !o.get("docId").isJsonNull() ? o.get("docId").getAsInt() : null;
            Document d = null;
            for (Document x : st.documents) if (docId != null && x.id == docId && x.companyId == co.id) d = x;
            if (d == null) return Accounts.generic(false, 404, "Document " + docId + " not found.", null);
            pushed.add(d);
        }
        for (int i = 0; i < pushed.size(); i++) {
            State.InvoicePush p = new State.InvoicePush();
            p.docId = pushed.get(i).id;
            p.companyId = co.id;
            p.integration = integration;
            p.request = body.getAsJsonArray().get(i).toString();
            st.invoicePushes.add(p);
            pushed.get(i).status = status;
        }
        String to = "FreshBooks".equals(integration) ? "FreshBooks" : "QuickBook".equals(integration) ? "QuickBooks" : integration;
        return Accounts.generic(true, 200, "Sales invoice pushed to " + to + " successfully.",
                "QuickBook".equals(integration) || "FreshBooks".equals(integration) ? null : new ArrayList<>());
    }
}
