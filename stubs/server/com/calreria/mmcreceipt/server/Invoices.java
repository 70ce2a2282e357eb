// Stands in for the app server's endpoints that only the create sales invoice screen calls: the
// manual invoice (receipt/CreateManualReceiptAsync with IsManualInvoice, routed by Bills: stored as
// a Ready sales invoice, as Bills.storeManual stores a bill) and the sales invoice pushes to QuickBooks Online, Reckon and FreshBooks
// (Xero's goes by xero/CreateBill). The pushes are Documents.push (each records a Push of kind
// "invoice" and sets the document's status to "Pushed to ..."); the currencies and the lists of the
// company's accounting software are Bills'.
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Document;
import java.util.ArrayList;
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
        if (c.b("vendorName") == null || c.b("vendorName").isBlank() || c.b("billNumber") == null || c.b("billNumber").isBlank()) {
            return Accounts.generic(false, 400, "The customer name and the invoice number are required.", null);
        }
        Document d = Bills.storeManual(st, c, co);
        d.isSalesInvoice = true;
        d.taxRate = c.b("taxRate");
        d.taxRateId = c.b("taxRateId");
        return Accounts.generic(true, 200, "Invoice created successfully.", String.valueOf(d.id));
    }

    /** A sales invoice push's answer: QuickBooks and FreshBooks a BaseResponse, Xero and Reckon a list. */
    static Object pushed(String integration, List<Map<String, Object>> created) {
        String to = "FreshBooks".equals(integration) ? "FreshBooks" : "QuickBook".equals(integration) ? "QuickBooks" : integration;
        return Accounts.generic(true, 200, "Sales invoice pushed to " + to + " successfully.",
                "QuickBook".equals(integration) || "FreshBooks".equals(integration) ? null : "Xero".equals(integration) ? created : new ArrayList<>());
    }
}
