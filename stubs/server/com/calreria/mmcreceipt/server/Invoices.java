// Stands in for the app server's endpoints that only the create sales invoice screen calls: the
// manual invoice (receipt/CreateManualReceiptAsync with IsManualInvoice, routed by Bills: stored as
// a Ready sales invoice) and the sales invoice pushes to QuickBooks Online, Reckon and FreshBooks
// (Xero's goes by xero/CreateBill). The pushes are Documents.push (each records a Push of kind
// "invoice" and sets the document's status to "Pushed to ..."); the currencies and the lists of the
// company's accounting software are Bills'.
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Document;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Invoices {

    static void register(Server s) {
        State st = s.state;
        s.route("POST", "/api/QuickBook/CreateSalesInvoice3", true, c -> Documents.push(st, c, "QuickBook", "invoice"));
        s.route("POST", "/api/reckon/CreateSalesInvoice", true, c -> Documents.push(st, c, "Reckon", "invoice"));
        s.route("POST", "/api/freshbook/CreateSingleOrMultipleSalesInvoice", true, c -> Documents.push(st, c, "FreshBooks", "invoice"));
    }

    // POST api/receipt/CreateManualReceiptAsync, body CreateReceiptModel with IsManualInvoice → ManualInvoiceResponse (data: the new document's id)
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
        d.isSalesInvoice = true;
        d.createdDate = State.format(new Date());
        d.vendorName = vendor.trim();
        d.vendorAddress = c.b("vendorAddress");
        d.phoneNumber = c.b("phoneNumber");
        d.billNumber = c.b("billNumber");
        // stored as the server keeps dates (State.DATE_FORMAT)
        d.billDate = c.b("billDate") != null && c.b("billDate").length() == 10 ? c.b("billDate") + "T00:00:00" : c.b("billDate");
        d.currency = c.b("currency");
        d.subtotal = c.b("subTotal");
        d.taxAmount = Bills.number(c.b("taxAmount"));
        d.totalAmount = Bills.number(c.b("totalAmount"));
        d.isTaxInclusive = "true".equalsIgnoreCase(c.b("isTaxInclusive"));
        d.taxRate = c.b("taxRate");
        d.taxRateId = c.b("taxRateId");
        d.note = c.b("note");
        Bills.storeLines(c, d);
        st.documents.add(d);
        return Accounts.generic(true, 200, "Invoice created successfully.", String.valueOf(d.id));
    }

    /** A sales invoice push's answer: QuickBooks and FreshBooks a BaseResponse, Xero and Reckon a list. */
    static Object pushed(String integration, List<Map<String, Object>> created) {
        String to = "FreshBooks".equals(integration) ? "FreshBooks" : "QuickBook".equals(integration) ? "QuickBooks" : integration;
        return Accounts.generic(true, 200, "Sales invoice pushed to " + to + " successfully.",
                "QuickBook".equals(integration) || "FreshBooks".equals(integration) ? null : "Xero".equals(integration) ? created : new ArrayList<>());
    }
}
