// Stands in for the app server's document read endpoints that the main screen calls when it opens:
// the paged document lists per status (Blob/GetAllReceiptByCompanyIdAndStatus), the unread counts of
// ready and rejected documents, and the company's default currency. All are computed from the
// documents and companies held in State.
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Document;
import com.calreria.mmcreceipt.server.State.Membership;
import java.util.ArrayList;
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
        Integer companyId = c.qInt("CompanyId");
        String status = c.q("status") == null ? "" : c.q("status");
        String createdBy = c.q("createdBy") == null ? "" : c.q("createdBy").trim();
        boolean archived = c.qBool("isArchived");
        Integer page = c.qInt("pageno");
        List<Document> found = new ArrayList<>();
        for (Document d : st.documents) {
            if (companyId == null || d.companyId != companyId || d.isArchived != archived || !ofKind(d, c)) continue;
            if (!status.isEmpty() && !status.equalsIgnoreCase(d.status)) continue;
            if (!createdBy.isEmpty() && !byOrFor(d, createdBy)) continue;
            found.add(d);
        }
        found.sort(order(c.q("sortBy"), c.q("sortByType")));
        int from = Math.max(0, ((page == null ? 1 : page) - 1) * PAGE_SIZE);
        return from >= found.size() ? new ArrayList<>() : new ArrayList<>(found.subList(from, Math.min(found.size(), from + PAGE_SIZE)));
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
}
