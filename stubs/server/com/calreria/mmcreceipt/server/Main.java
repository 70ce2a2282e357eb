// Stands in for the app server's endpoints behind the main screen's settings and help screens:
// change password (ChangePasswordNew), the profile (GetUserByUserId, UpdateUserProfile; the
// country list is SignUp.java's) and feedback (suggestion/InsertSuggestion1). Each checks what it is
// given against State, stores what it changes there and answers with the JSON names of the app's
// models (model/*.kt).
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.State.Country;
import com.calreria.mmcreceipt.server.State.Membership;
import com.calreria.mmcreceipt.server.State.Suggestion;
import com.calreria.mmcreceipt.server.State.User;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Main {
    static void register(Server s) {
        State st = s.state;
        s.route("POST", "/api/User/ChangePasswordNew", true, c -> changePassword(st, c));
        s.route("GET", "/api/User/GetUserByUserId", true, c -> userById(st, c));
        s.route("POST", "/api/User/UpdateUserProfile", true, c -> updateProfile(st, c));
        s.route("POST", "/api/suggestion/InsertSuggestion1", true, c -> insertSuggestion(st, c));
    }

    // POST /api/User/ChangePasswordNew  ChangePasswordRequest → BaseResponse; the signed-in user's own password only
    static Object changePassword(State st, Call c) {
        User u = st.user(c.b("emailid"));
        if (u == null || !u.emailId.equalsIgnoreCase(c.session.emailId)) {
            return Accounts.base(false, 403, "You can only change your own password.", null);
        }
        if (!u.password.equals(c.b("oldPassword"))) return Accounts.base(false, 400, "The current password is not correct.", null);
        String next = c.b("newPassword");
        if (next == null || next.length() < 6) return Accounts.base(false, 400, "The new password must be at least 6 characters long.", null);
        u.password = next;
        return Accounts.base(true, 200, "Your password has been changed.", null);
    }

    // GET /api/User/GetUserByUserId?id → [GetUserByCreatedByResponse] in the session's company
    static Object userById(State st, Call c) {
        User u = st.user(c.qInt("id") == null ? -1 : c.qInt("id"));
        List<Map<String, Object>> list = new ArrayList<>();
        Membership m = st.membership(u, c.session.companyId);
        if (m == null) return list;
        Country country = st.country(u.country);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("address", u.address);
        r.put("companyId", m.companyId);
        r.put("countryId", country == null ? null : country.countryID);
        r.put("createdDate", u.createdDate);
        r.put("emailId", u.emailId);
        r.put("firstName", u.firstName);
        r.put("id", u.id);
        r.put("isActive", m.isActive);
        r.put("lastName", u.lastName);
        r.put("role", m.role);
        r.put("roleId", State.roleId(m.role));
        list.add(r);
        return list;
    }

    // POST /api/User/UpdateUserProfile?EmailId&Address&Country(name) → BaseResponse
    static Object updateProfile(State st, Call c) {
        User u = st.user(c.q("EmailId"));
        if (u == null || !u.emailId.equalsIgnoreCase(c.session.emailId)) {
            return Accounts.base(false, 403, "You can only update your own profile.", null);
        }
        String address = c.q("Address") == null ? "" : c.q("Address").trim();
        if (address.isEmpty()) return Accounts.base(false, 400, "The address is required.", null);
        Country country = st.country(c.q("Country"));
        if (country == null) return Accounts.base(false, 400, "Unknown country: " + c.q("Country") + ".", null);
        u.address = address;
        u.country = country.countryName;
        return Accounts.base(true, 200, "Your profile has been updated.", u.id);
    }

    // POST /api/suggestion/InsertSuggestion1  InsertSuggestionRequest → FreshBooksGenricResponse<[InsertsuggestionResponse]>
    static Object insertSuggestion(State st, Call c) {
        String text = c.b("Suggestion") == null ? "" : c.b("Suggestion").trim();
        if (text.isEmpty()) return Accounts.generic(false, 400, "The suggestion is empty.", null);
        Integer companyId = c.bInt("CompanyId");
        if (st.membership(st.user(c.session.emailId), companyId) == null) {
            return Accounts.generic(false, 403, "You are not a member of this company.", null);
        }
        Suggestion s = new Suggestion();
        s.clientEmail = c.b("ClientEmail");
        s.clientName = c.b("ClientName");
        s.companyId = companyId;
        s.integrationWith = c.b("IntegrationWith");
        s.status = c.b("Status");
        s.suggestion = c.b("Suggestion");
        s.userId = c.b("UserId");
        s.createdDate = State.format(new Date());
        s.modifiedDate = s.createdDate;
        st.suggestions.add(s);
        List<Suggestion> saved = new ArrayList<>();
        saved.add(s);
        return Accounts.generic(true, 200, "Thank you for your feedback.", saved);
    }
}
