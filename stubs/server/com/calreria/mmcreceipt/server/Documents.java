// Stands in for the app server's document endpoints: the paged document lists per status
// (Blob/GetAllReceiptByCompanyIdAndStatus), the unread counts of ready and rejected documents, the
// company's default currency, and the home tabs' search, notes, delete, archive / unarchive and the
// batch pushes of ready documents as bills, expenses or sales invoices to the company's integration
// (QuickBooks Online, QuickBooks Desktop (queued: the document stays ready), Xero, Reckon, ZarMoney,
// FreshBooks); the create bill and sales invoice screens push through them too. All are computed
// from the documents and companies held in State; they work on any kind of
// document (expense, sales invoice, bank statement) by its flags, and a push records itself in
// State.pushes and moves the documents to the integration's pushed status.
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Document;
import com.calreria.mmcreceipt.server.State.Membership;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Date;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Documents {
    static final int PAGE_SIZE = 10;

    static void register(Server s) {
        State st = s.state;
        s.route("GET", "/api/Blob/GetAllReceiptByCompanyIdAndStatus", true, c -> list(st, c));
        s.route("GET", "/api/receipt/ShowUnreadCountForReceipt", true, c -> unreadReady(st, c));
        s.route("GET", "/api/receipt/ShowUnreadCountForRejectReceipt", true, c -> unreadRejected(st, c));
        s.route("GET", "/api/Freshbook/GetDefaultCurrency", true, c -> defaultCurrency(st, c));
        s.route("GET", "/api/Receipt/SearchReceiptDataMobile", true, c -> search(st, c));
        s.route("POST", "/api/receipt/AddNoteSingleOrMultipleReceiptAsync", true, c -> note(st, c));
        s.route("POST", "/api/receipt/DeleteSingleOrMultipleReceipt", true, c -> delete(st, c));
        s.route("POST", "/api/receipt/ArchivedOrUnarchivedReceipt", true, c -> archive(st, c));
        s.route("GET", "/api/FreshBook/FreshBooksAuthCheck", true, c -> freshBooksAuthorized(st.company(c.qInt("companyId"))));
        s.route("POST", "/api/quickbook/CreateBills2", true, c -> push(st, c, "QuickBook", "bill"));
        s.route("POST", "/api/QuickBook/CreateExpense2", true, c -> push(st, c, "QuickBook", "expense"));
        s.route("POST", "/api/quickbooksdesktop/CreateBills", true, c -> push(st, c, "QuickBooksDesktop", "bill"));
        // Xero takes bills and sales invoices alike: each goes as its document's kind
        s.route("POST", "/api/xero/CreateBill", true, c -> push(st, c, "Xero", null));
        s.route("POST", "/api/reckon/CreateBill", true, c -> push(st, c, "Reckon", "bill"));
        s.route("POST", "/api/Zarmoney/CreateBills", true, c -> push(st, c, "ZarMoney", "bill"));
        s.route("POST", "/api/ZarMoney/CreateExpense", true, c -> push(st, c, "ZarMoney", "expense"));
        s.route("POST", "/api/FreshBook/CreateSingleOrMultipleBills", true, c -> push(st, c, "FreshBooks", "bill"));
        s.route("POST", "/api/FreshBook/CreateMultipleExpenses_New", true, c -> push(st, c, "FreshBooks", "expense"));
    }

    /** The kind asked for by the three flags; none set means any kind. */
    static boolean ofKind(Document d, Call c) {
        boolean e = c.qBool("isExpense"), s = c.qBool("isSalesInvoice"), b = c.qBool("isBankStatement");
        if (!e && !s && !b) return true;
        return (e && d.isExpense) || (s && d.isSalesInvoice) || (b && d.isBankStatement);
    }

    static boolean byOrFor(Document d, String email) {
        return email.equalsIgnoreCase(d.createdBy) || email.equalsIgnoreCase(d.assignTo);
    }

    // GET ...?CompanyId&status&pageno&isArchived&createdBy&isSalesInvoice&isExpense&isBankStatement&sortByType&sortBy
    static Object list(State st, Call c) {
        Integer page = c.qInt("pageno");
        List<Document> found = matching(st, c);
        found.sort(order(c.q("sortBy"), c.q("sortByType")));
        int from = Math.max(0, ((page == null ? 1 : page) - 1) * PAGE_SIZE);
        return from >= found.size() ? new ArrayList<>() : new ArrayList<>(found.subList(from, Math.min(found.size(), from + PAGE_SIZE)));
    }

    /** The company's documents of the asked status (any if empty), archived or not, kind and creator (any if empty). */
    static List<Document> matching(State st, Call c) {
        Integer companyId = c.qInt("CompanyId");
        String status = c.q("status") == null ? "" : c.q("status");
        String createdBy = c.q("createdBy") == null ? "" : c.q("createdBy").trim();
        boolean archived = c.qBool("isArchived");
        List<Document> found = new ArrayList<>();
        for (Document d : st.documents) {
            if (companyId == null || d.companyId != companyId || d.isArchived != archived || !ofKind(d, c)) continue;
            if (!status.isEmpty() && !status.equalsIgnoreCase(d.status)) continue;
            if (!createdBy.isEmpty() && !byOrFor(d, createdBy)) continue;
            found.add(d);
        }
        return found;
    }

    /** Newest first, or by Vendor / Category / Amount / BankName / UploadDate; a sortByType of "Z to A", "High to Low" or "desc…" reverses. */
    static Comparator<Document> order(String sortBy, String sortByType) {
        Comparator<Document> newest = Comparator.comparing((Document d) -> d.createdDate == null ? "" : d.createdDate)
                .thenComparingInt(d -> d.id).reversed();
        if (sortBy == null || sortBy.isEmpty()) return newest;
        Comparator<Document> cmp;
        switch (sortBy.toLowerCase(Locale.ROOT)) {
            case "vendor": cmp = Comparator.comparing(d -> d.vendorName == null ? "" : d.vendorName.toLowerCase(Locale.ROOT)); break;
            case "category": cmp = Comparator.comparing(d -> d.category == null ? "" : d.category.toLowerCase(Locale.ROOT)); break;
            case "amount": cmp = Comparator.comparingDouble(d -> d.totalAmount == null ? 0 : d.totalAmount); break;
            case "bankname": cmp = Comparator.comparing(d -> d.nameOfBank == null ? "" : d.nameOfBank.toLowerCase(Locale.ROOT)); break;
            case "uploaddate": cmp = Comparator.comparing(d -> d.createdDate == null ? "" : d.createdDate); break;
            default: return newest;
        }
        String t = sortByType == null ? "" : sortByType.toLowerCase(Locale.ROOT);
        if (t.startsWith("z") || t.startsWith("high") || t.startsWith("desc")) cmp = cmp.reversed();
        return cmp.thenComparing(newest);
    }

    /** Owners and accountants see the whole company's documents; the others their own. */
    static List<Document> visible(State st, Integer companyId, String email) {
        Membership m = st.membership(st.user(email), companyId);
        boolean all = m != null && ("Owner".equals(m.role) || "Accountant".equals(m.role));
        List<Document> out = new ArrayList<>();
        for (Document d : st.documents) {
            if (companyId != null && d.companyId == companyId && (all || (email != null && byOrFor(d, email)))) out.add(d);
        }
        return out;
    }

    // GET /api/receipt/ShowUnreadCountForReceipt?companyId&emailId&isSalesInvoice&isExpense&isBankStatement → UnreadCount
    static Object unreadReady(State st, Call c) {
        int n = 0;
        for (Document d : visible(st, c.qInt("companyId"), c.q("emailId"))) {
            if ("Ready to Publish".equalsIgnoreCase(d.status) && !d.isArchived && !d.isReceiptRead && ofKind(d, c)) n++;
        }
        return count(n);
    }

    // GET /api/receipt/ShowUnreadCountForRejectReceipt?companyId&emailId → UnreadCount
    static Object unreadRejected(State st, Call c) {
        int n = 0;
        for (Document d : visible(st, c.qInt("companyId"), c.q("emailId"))) if (d.isRejected && !d.isReceiptRead) n++;
        return count(n);
    }

    static Map<String, Object> count(int n) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("unreadCount", n);
        return r;
    }

    // GET /api/Freshbook/GetDefaultCurrency?CompanyId → FreshBooksGenricResponse<String>
    static Object defaultCurrency(State st, Call c) {
        Company co = st.company(c.qInt("CompanyId"));
        if (co == null) return Accounts.generic(false, 404, "Company not found.", null);
        return Accounts.generic(true, 200, "Success", co.mmcDefaultCurrency);
    }

    // GET /api/Receipt/SearchReceiptDataMobile?status&searchVal&createdBy&isArchived&Role&CompanyId&isSalesInvoice&isExpense&isBankStatement
    // → the documents of the list that the same filters give whose vendor, category, note, description,
    // bill number, amount, or bank, account number or statement type holds the text (case ignored), newest first.
    static Object search(State st, Call c) {
        String text = c.q("searchVal") == null ? "" : c.q("searchVal").trim().toLowerCase(Locale.ROOT);
        List<Document> found = new ArrayList<>();
        for (Document d : matching(st, c)) {
            String amount = d.totalAmount == null ? "" : String.format(Locale.ROOT, "%.2f", d.totalAmount);
            for (String field : new String[] {d.vendorName, d.category, d.note, d.description, d.billNumber, amount,
                    d.nameOfBank, d.accountNumber, d.statementType}) {
                if (field != null && field.toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(d);
                    break;
                }
            }
        }
        found.sort(order(null, null));
        return found;
    }

    /** The JSON array the call carries (empty if none). */
    static JsonArray items(Call c) {
        JsonElement e = c.bodyText == null || c.bodyText.isBlank() ? null : JsonParser.parseString(c.bodyText);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String field(JsonElement item, String name) {
        JsonElement v = item.isJsonObject() ? item.getAsJsonObject().get(name) : null;
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    /**
     * The documents that the items name by [idField], each in a company the caller belongs to, or
     * null when one is unknown or none is named.
     */
    static List<Document> named(State st, Call c, JsonArray items, String idField) {
        List<Document> docs = new ArrayList<>();
        for (JsonElement item : items) {
            String id = field(item, idField);
            Document d = null;
            for (Document each : st.documents) if (String.valueOf(each.id).equals(id)) d = each;
            if (d == null || st.membership(st.user(c.session.emailId), d.companyId) == null) return null;
            docs.add(d);
        }
        return docs.isEmpty() ? null : docs;
    }

    // POST api/receipt/AddNoteSingleOrMultipleReceiptAsync, body [{id, receiptUploadNote}] → BaseResponse
    static Object note(State st, Call c) {
        JsonArray items = items(c);
        List<Document> docs = named(st, c, items, "id");
        if (docs == null) return Accounts.generic(false, 404, "Document not found.", null);
        for (int i = 0; i < docs.size(); i++) docs.get(i).note = field(items.get(i), "receiptUploadNote");
        return Accounts.generic(true, 200, "Note updated successfully.", docs.size());
    }

    // POST /api/receipt/DeleteSingleOrMultipleReceipt, body [ReceiptModel] → BaseResponse
    static Object delete(State st, Call c) {
        List<Document> docs = named(st, c, items(c), "id");
        if (docs == null) return Accounts.generic(false, 404, "Document not found.", null);
        st.documents.removeAll(docs);
        return Accounts.generic(true, 200, docs.size() + " document(s) deleted successfully.", docs.size());
    }

    // POST /api/receipt/ArchivedOrUnarchivedReceipt?isArchived, body [ReceiptModel] → BaseResponse
    static Object archive(State st, Call c) {
        boolean archived = c.qBool("isArchived");
        List<Document> docs = named(st, c, items(c), "id");
        if (docs == null) return Accounts.generic(false, 404, "Document not found.", null);
        for (Document d : docs) d.isArchived = archived;
        return Accounts.generic(true, 200, docs.size() + " document(s) " + (archived ? "archived" : "unarchived") + " successfully.", docs.size());
    }

    // GET /api/FreshBook/FreshBooksAuthCheck?companyId → a bare boolean
    static Object freshBooksAuthorized(Company co) {
        return co != null && "FreshBooks".equals(co.integrationWith) && co.isFreshbookAuthorize;
    }

    /** Connected to [integration]: FreshBooks by its authorization, the others by the connection. */
    static boolean connected(Company co, String integration) {
        if (co == null || !integration.equals(co.integrationWith)) return false;
        if ("FreshBooks".equals(integration)) return co.isFreshbookAuthorize;
        return co.isIntegrationSoftwareConnected && (!"QuickBook".equals(integration) || co.isQuickBooksConnected);
    }

    /** What a push sets the document's status to (the Pushed tab's filters); QuickBooks Desktop's is only queued. */
    static String pushedStatus(String integration) {
        switch (integration) {
            case "FreshBooks": return "Pushed to freshbook";
            case "QuickBooksDesktop": return "Ready to Publish";
            default: return "Pushed to " + integration;
        }
    }

    // POST a batch of bills, expenses or sales invoices (kind null: each document's own), one item per
    // document (docId) → FreshBooksGenricResponse; each document must be ready, not archived, and of a
    // company connected to the integration. Xero answers the created bills (CreateXeroBillRes), Reckon
    // the bills as sent, the others a BaseResponse; a sales invoice's push answers as Invoices.pushed.
    static Object push(State st, Call c, String integration, String kind) {
        return push(st, c, items(c), integration, kind);
    }

    /** As above for the given items; 403 when the company isn't connected, 406 when FreshBooks has no business chosen. */
    static Object push(State st, Call c, JsonArray items, String integration, String kind) {
        List<Document> docs = named(st, c, items, "docId");
        if (docs == null) return Accounts.generic(false, 404, "Document not found.", null);
        for (Document d : docs) {
            Company co = st.company(d.companyId);
            if (!connected(co, integration)) return Accounts.generic(false, 403, integration + " is not connected.", null);
            if ("FreshBooks".equals(integration) && co.selectedBusinessId == null) {
                return Accounts.generic(false, 406, "Please select a FreshBooks business first.", null);
            }
            if (d.isArchived || !"Ready to Publish".equalsIgnoreCase(d.status)) {
                return Accounts.generic(false, 400, "Document " + d.id + " is not ready to publish.", null);
            }
        }
        if (kind == null) kind = docs.get(0).isSalesInvoice ? "invoice" : "bill";
        List<Map<String, Object>> created = new ArrayList<>();
        for (int i = 0; i < docs.size(); i++) {
            Document d = docs.get(i);
            d.status = pushedStatus(integration);
            if ("QuickBooksDesktop".equals(integration)) d.isQueuedToQuickBooksDesktop = true;
            State.Push p = new State.Push();
            p.docId = d.id;
            p.companyId = d.companyId;
            p.integration = integration;
            p.kind = kind;
            p.pushedBy = c.session.emailId;
            p.pushedAt = State.format(new Date());
            p.request = items.get(i).toString();
            st.pushes.add(p);
            Map<String, Object> bill = new LinkedHashMap<>();
            bill.put("invoiceId", integration + "-" + st.pushes.size());
            bill.put("lineItems", new ArrayList<>());
            created.add(bill);
        }
        if ("invoice".equals(kind)) return Invoices.pushed(integration, created);
        String message = docs.size() + " document(s) pushed to " + integration + " as " + kind + (docs.size() == 1 ? "." : "s.");
        Object data = "Xero".equals(integration) ? created : "Reckon".equals(integration) ? items : Accounts.generic(true, 200, message, docs.size());
        return Accounts.generic(true, 200, message, data);
    }
}
