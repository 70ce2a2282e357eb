// Stands in for the app server's bank statement endpoints: the banks (Bank/GetAllBank) and their
// statement formats (Bank/GetAllStatementFormatByBankId) from State.banks / State.statementFormats,
// and the upload of documents (Blob/UploadImage, multipart: one pending document per file, or one for
// a "Combined" set, of the kind its flags say, its files kept for Storage to serve, a bank statement with the bank fields; a receipt or
// invoice whose bytes another document of the company and kind already has is a duplicate, held back until
// Blob/InsertNewReceipt inserts it). The lists, search, notes and deletion are Documents'.
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.Server.Reply;
import com.calreria.mmcreceipt.server.State.Bank;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Document;
import com.calreria.mmcreceipt.server.State.StatementFormat;
import com.calreria.mmcreceipt.server.State.User;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

class Banks {

    static void register(Server s) {
        State st = s.state;
        s.route("GET", "/api/Bank/GetAllBank", true, c -> banks(st));
        s.route("GET", "/api/Bank/GetAllStatementFormatByBankId", true, c -> formats(st, c));
        s.route("POST", "/api/Blob/UploadImage", true, c -> upload(s, c));
        s.route("POST", "/api/Blob/InsertNewReceipt", true, c -> insertHeld(st, c));
    }

    // GET api/Bank/GetAllBank?companyId → ArrayList<GetAllBankresponse>, by name
    static Object banks(State st) {
        List<Bank> out = new ArrayList<>(st.banks);
        out.sort(Comparator.comparing(b -> b.name.toLowerCase(Locale.ROOT)));
        return out;
    }

    // GET api/Bank/GetAllStatementFormatByBankId?bankId → ArrayList<GetAllStatementFormatByBankIdResponse>;
    // no bank (absent or 0) means every format
    static Object formats(State st, Call c) {
        Integer bankId = c.qInt("bankId");
        List<StatementFormat> out = new ArrayList<>();
        for (StatementFormat f : st.statementFormats) if (bankId == null || bankId == 0 || f.bankId == bankId) out.add(f);
        return out;
    }

    // POST /api/Blob/UploadImage?receiptType&CompanyId, multipart: File parts and the form fields
    // → FileUploadResponse. Each file becomes a document pending review, of the kind the flags say;
    // the files of a "Combined" receiptType become one document (its pages). A duplicate receipt or
    // invoice (the same bytes as a document of the company of the same kind) is held back, not stored, and answered with
    // isReceiptDuplicate and the vendor of the document it repeats (its file name while unknown).
    static Object upload(Server s, Call c) {
        State st = s.state;
        Company co = st.company(c.qInt("CompanyId"));
        if (co == null) return new Reply(400, Server.message("Company not found."));
        Map<String, String> fields = new LinkedHashMap<>();
        List<String> files = new ArrayList<>();
        List<String> contents = new ArrayList<>();
        multipart(new String(c.bytes, StandardCharsets.ISO_8859_1), fields, files, contents);
        if (files.isEmpty()) return uploadAnswer(false, "No file was uploaded.", co, new ArrayList<>());
        boolean combined = "Combined".equals(c.q("receiptType"));
        String createdBy = fields.getOrDefault("CreatedBy", c.session.emailId);
        User u = st.user(createdBy);
        List<Map<String, Object>> made = new ArrayList<>();
        for (int i = 0; i < (combined ? 1 : files.size()); i++) {
            List<Integer> pages = combined ? IntStream.range(0, files.size()).boxed().toList() : List.of(i);
            Document d = new Document();
            d.id = nextId(st);
            d.companyId = co.id;
            d.createdBy = createdBy;
            d.assignTo = fields.getOrDefault("AssignTo", createdBy);
            d.uploadedBy = u == null ? createdBy : (u.firstName + " " + u.lastName).trim();
            d.status = "Pending for MMC Review";
            d.isExpense = "true".equalsIgnoreCase(fields.get("IsExpense"));
            d.isSalesInvoice = "true".equalsIgnoreCase(fields.get("IsSalesInvoice"));
            d.isBankStatement = "true".equalsIgnoreCase(fields.get("IsBankStatement"));
            d.createdDate = State.format(new Date());
            d.totalAmount = 0.0;
            d.currency = co.mmcDefaultCurrency;
            d.symbol = co.mmcDefaultCurrencySymbol;
            // each file is kept for Storage to serve; a combined document's url names every page
            List<String> urls = new ArrayList<>();
            for (int page : pages) {
                String path = "/files/" + co.id + "/" + d.id + "-" + files.get(page);
                st.files.put(path, contents.get(page).getBytes(StandardCharsets.ISO_8859_1));
                urls.add(s.url() + path);
            }
            d.url = String.join(",", urls);
            String content = pages.stream().map(contents::get).collect(Collectors.joining("\n"));
            d.fileHash = Integer.toHexString(content.hashCode()) + ":" + content.length();
            d.description = given(fields, "receiptDescription");
            if (d.isBankStatement) {
                d.nameOfBank = given(fields, "InstitutionName");
                d.bankStatementUrl = given(fields, "BankStatementUrl");
                d.statementType = given(fields, "StatementType");
                d.specialInstruction = given(fields, "SpecialInstruction");
                d.password = given(fields, "Password");
            }
            Document repeated = null;
            for (Document o : st.documents) {
                boolean sameKind = o.isExpense == d.isExpense && o.isSalesInvoice == d.isSalesInvoice && o.isBankStatement == d.isBankStatement;
                if (o.companyId == co.id && sameKind && !d.isBankStatement && d.fileHash.equals(o.fileHash)) repeated = o;
            }
            if (repeated == null) st.documents.add(d);
            else st.heldUploads.add(d);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("isReceiptDuplicate", repeated != null);
            m.put("vendorName", repeated == null ? d.vendorName
                    : repeated.vendorName != null ? repeated.vendorName : repeated.url.substring(repeated.url.indexOf('-') + 1));
            m.put("url", d.url);
            made.add(m);
        }
        return uploadAnswer(true, files.size() > 1 ? "Files uploaded successfully." : "File uploaded successfully.", co, made);
    }

    // POST /api/Blob/InsertNewReceipt?receiptType, body: the receiptModel entries of an upload
    // → InsertNewReceiptResponse. A held duplicate (by its url) is stored as the caller confirmed;
    // an entry already stored needs nothing more.
    static Object insertHeld(State st, Call c) {
        com.google.gson.JsonElement body = c.bodyText == null || c.bodyText.isBlank() ? null : com.google.gson.JsonParser.parseString(c.bodyText);
        if (body == null || !body.isJsonArray() || body.getAsJsonArray().isEmpty()) throw new Server.BadRequest("No receipt was sent.");
        User caller = st.user(c.session.emailId);
        List<Document> insert = new ArrayList<>();
        for (com.google.gson.JsonElement e : body.getAsJsonArray()) {
            com.google.gson.JsonElement url = e.getAsJsonObject().get("url");
            Document found = null;
            for (Document d : st.heldUploads) if (url != null && !url.isJsonNull() && d.url.equals(url.getAsString())) found = d;
            for (Document d : st.documents) if (url != null && !url.isJsonNull() && d.url.equals(url.getAsString())) found = d;
            if (found == null || st.membership(caller, found.companyId) == null) {
                return Map.of("success", false, "message", "Receipt not found.");
            }
            if (st.heldUploads.contains(found)) insert.add(found);
        }
        for (Document d : insert) {
            st.heldUploads.remove(d);
            d.id = nextId(st);
            st.documents.add(d);
        }
        return Map.of("success", true, "message", body.getAsJsonArray().size() > 1 ? "Receipts inserted successfully." : "Receipt inserted successfully.");
    }

    /** A form field's text; the app writes "null" for a field it has no value for. */
    static String given(Map<String, String> fields, String name) {
        String v = fields.get(name);
        return "null".equals(v) ? null : v;
    }

    static Map<String, Object> uploadAnswer(boolean success, String message, Company co, List<Map<String, Object>> made) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("message", message);
        r.put("success", success);
        r.put("receiptModel", made);
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("isOnlyOCRAndStorage", co.isOnlyOCRAndStorage);
        r.put("companySettingModel", settings);
        return r;
    }

    static int nextId(State st) {
        int max = 0;
        for (Document d : st.documents) max = Math.max(max, d.id);
        for (Document d : st.heldUploads) max = Math.max(max, d.id);
        return max + 1;
    }

    /**
     * Splits a multipart/form-data body, read byte for byte as ISO-8859-1: text parts into fields and
     * the file names of file parts into files (both UTF-8), their bytes into contents (as read).
     */
    static void multipart(String body, Map<String, String> fields, List<String> files, List<String> contents) {
        if (body == null || !body.startsWith("--")) throw new Server.BadRequest("A multipart body was expected.");
        String boundary = body.substring(0, body.indexOf("\r\n"));
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = utf8(part.substring(0, head));
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = param(headers, "name");
            String fileName = param(headers, "filename");
            if (fileName != null) {
                files.add(fileName);
                contents.add(content);
            } else if (name != null) fields.put(name, utf8(content));
        }
    }

    static String utf8(String bytes) {
        return new String(bytes.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    static String param(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }
}
