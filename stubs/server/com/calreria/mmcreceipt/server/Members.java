// Stands in for the app server's member and invitation endpoints: a company's members
// (User/GetUserByCreatedBy), the roles (User/GetAllRole), a member's role and active state
// (UpdateUserRole, ActiveInactiveMember), inviting a member (User/InviteUser: creates the user with
// the password the app generated, which it records in State.invitedMembers, and the membership), and
// the invitations between companies and accountants (insertInvite, insertInviteDetail,
// getPendingInvite, GetInvitedUserByStatusAndCompany, updateInvite, deleteInvite), kept in
// State.invites; and a partner practice's clients (GetAllClientByAccountantId,
// DeleteClientByAccountant, InviteAccountantClient: a sign-up of the client's company whose owner
// gets the password the app generated), kept in State.clients.
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.Server.Call;
import com.calreria.mmcreceipt.server.State.Company;
import com.calreria.mmcreceipt.server.State.Invite;
import com.calreria.mmcreceipt.server.State.InvitedMember;
import com.calreria.mmcreceipt.server.State.Membership;
import com.calreria.mmcreceipt.server.State.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class Members {
    static final String[] ROLES = {"Administrator", "Manager", "Accountant", "Employee"};
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static void register(Server s) {
        State st = s.state;
        s.route("GET", "/api/User/GetUserByCreatedBy", true, c -> members(st, c.qInt("CompanyId")));
        s.route("GET", "/api/User/GetAllRole", true, c -> roles());
        s.route("POST", "/api/user/UpdateUserRole", true, c -> updateRole(st, c));
        s.route("POST", "/Api/User/ActiveInactiveMember", true, c -> activeInactive(st, c));
        s.route("POST", "/api/User/InviteUser", true, c -> inviteUser(st, c));
        s.route("POST", "/api/user/insertInvite", true, c -> insertInvite(st, c));
        s.route("POST", "/api/user/insertInviteDetail", true, c -> insertInviteDetail(st, c));
        s.route("GET", "/api/user/getPendingInvite", true, c -> pendingFor(st, c.q("accountantEmail")));
        s.route("GET", "/api/user/GetInvitedUserByStatusAndCompany", true, c -> invitesOf(st, c.qInt("companyId"), c.q("status")));
        s.route("POST", "/api/user/updateInvite", true, c -> updateInvite(st, c));
        s.route("POST", "/api/user/deleteInvite", true, c -> deleteInvite(st, c.qInt("Id")));
        s.route("POST", "/api/user/GetAllClientByAccountantId", true, c -> clients(st, c));
        s.route("POST", "/Api/user/DeleteClientByAccountant", true, c -> deleteClient(st, c.qInt("clientId")));
        s.route("POST", "/Api/user/InviteAccountantClient", true, c -> addClient(st, c));
    }

    static Map<String, Object> base(boolean success, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("message", message);
        r.put("success", success);
        r.put("statuscode", success ? 200 : 400);
        return r;
    }

    // GET ?CompanyId → [GetUserByCreatedByResponse]
    static Object members(State st, Integer companyId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Membership m : st.memberships) {
            User u = st.user(m.userId);
            if (companyId == null || m.companyId != companyId || u == null) continue;
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("address", u.address);
            e.put("companyId", m.companyId);
            e.put("createdDate", m.createdDate);
            e.put("emailId", u.emailId);
            e.put("firstName", u.firstName);
            e.put("id", u.id);
            e.put("isActive", m.isActive);
            e.put("lastName", u.lastName);
            e.put("role", m.role);
            e.put("roleId", State.roleId(m.role));
            out.add(e);
        }
        return out;
    }

    // GET → [UserRoleResponse]: the roles a member can be given (not Owner)
    static Object roles() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String r : ROLES) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("id", State.roleId(r));
            e.put("role", r);
            out.add(e);
        }
        return out;
    }

    static boolean assignable(String role, Integer roleId) {
        for (String r : ROLES) if (r.equals(role) && roleId != null && roleId == State.roleId(r)) return true;
        return false;
    }

    // POST ?userId&roleId&role&companyId&EmailId → BaseResponse
    static Object updateRole(State st, Call c) {
        Integer userId = c.qInt("userId"), companyId = c.qInt("companyId"), roleId = c.qInt("roleId");
        User u = userId == null ? null : st.user(userId);
        Membership m = st.membership(u, companyId);
        if (m == null) return base(false, "Member not found.");
        if ("Owner".equals(m.role)) return base(false, "The owner's role cannot be changed.");
        if (!assignable(c.q("role"), roleId)) return base(false, "Unknown role.");
        m.role = c.q("role");
        return base(true, "Role updated successfully.");
    }

    // POST {companyId, isActive, userId} → BaseResponse
    static Object activeInactive(State st, Call c) {
        Integer userId = c.bInt("userId");
        Membership m = st.membership(userId == null ? null : st.user(userId), c.bInt("companyId"));
        if (m == null) return base(false, "Member not found.");
        if ("Owner".equals(m.role)) return base(false, "The owner cannot be deactivated.");
        m.isActive = "true".equalsIgnoreCase(c.b("isActive"));
        return base(true, m.isActive ? "Member activated successfully." : "Member deactivated successfully.");
    }

    // POST InviteMemberRequest → SignupLoginResponse
    static Object inviteUser(State st, Call c) {
        String email = c.b("EmailId") == null ? "" : c.b("EmailId").trim();
        Integer companyId = c.bInt("CompanyId");
        Company co = st.company(companyId);
        if (!EMAIL.matcher(email).matches()) return base(false, "Please enter a valid email address.");
        if (co == null) return base(false, "Company not found.");
        if (!assignable(c.b("Role"), c.bInt("RoleId"))) return base(false, "Unknown role.");
        User u = st.user(email);
        if (st.membership(u, companyId) != null) return base(false, "This user is already a member of " + co.name + ".");
        String now = State.format(new Date());
        if (u == null) {
            u = SignUp.newUser(st, email, c.b("FirstName"), c.b("LastName"));
            u.password = c.b("Password");
        }
        Membership m = new Membership();
        m.userId = u.id;
        m.companyId = co.id;
        m.role = c.b("Role");
        m.createdBy = c.b("CreatedBy");
        m.createdDate = now;
        st.memberships.add(m);
        InvitedMember sent = new InvitedMember();
        sent.emailId = email;
        sent.companyId = co.id;
        sent.role = m.role;
        sent.password = c.b("Password");
        sent.newUser = u.password != null && u.password.equals(sent.password);
        st.invitedMembers.add(sent);
        System.err.println("server stand-in: invited " + email + " to " + co.name + " as " + m.role
                + (sent.newUser ? ", password " + sent.password : " (existing user)"));
        Map<String, Object> r = base(true, "Invitation sent successfully.");
        r.put("emailId", email);
        return r;
    }

    // POST PartnerPracticeInsertInviteRequest → PartnerPracticeInsertInviteResponse
    static Object insertInvite(State st, Call c) {
        String to = c.b("IndividualEmail") == null ? "" : c.b("IndividualEmail").trim();
        if (!EMAIL.matcher(to).matches()) return base(false, "Please enter a valid email address.");
        for (Invite i : st.invites) {
            if (i.individualEmail.equalsIgnoreCase(to) && i.inviteBy != null && i.inviteBy.equalsIgnoreCase(c.b("InviteBy"))) {
                return base(false, "An invitation has already been sent to " + to + ".");
            }
        }
        Invite i = new Invite();
        for (Invite o : st.invites) i.id = Math.max(i.id, o.id);
        i.id++;
        i.accountantEmail = c.b("AccountantEmail");
        i.fName = c.b("FName");
        i.lName = c.b("LName");
        i.individualEmail = to;
        i.inviteBy = c.b("InviteBy");
        i.isAccepted = "true".equalsIgnoreCase(c.b("IsAccepted"));
        i.status = c.b("Status");
        i.createdDate = State.format(new Date());
        st.invites.add(i);
        Map<String, Object> r = base(true, "Invitation sent to " + to + ".");
        r.put("inviteId", i.id);
        return r;
    }

    static Invite invite(State st, Integer id) {
        if (id != null) for (Invite i : st.invites) if (i.id == id) return i;
        return null;
    }

    // POST [PartnerPracticeInsertInviteDetailRequest] → BaseResponse
    static Object insertInviteDetail(State st, Call c) {
        JsonElement body = c.bodyText == null || c.bodyText.isBlank() ? null : JsonParser.parseString(c.bodyText);
        if (body == null || !body.isJsonArray()) throw new Server.BadRequest("A list of invite details is expected.");
        int added = 0;
        for (JsonElement e : body.getAsJsonArray()) {
            Invite i = invite(st, e.getAsJsonObject().get("InviteId").getAsInt());
            Company co = st.company(e.getAsJsonObject().get("CompanyId").getAsInt());
            if (i == null || co == null) return base(false, "Invite or company not found.");
            if (!i.companyIds.contains(co.id)) {
                i.companyIds.add(co.id);
                added++;
            }
        }
        return base(true, added + " companies added to the invitation.");
    }

    /** PartnerPracticeGetPendingInviteResponse.Data of an invitation, for its first company. */
    static Map<String, Object> row(State st, Invite i) {
        Company co = i.companyIds.isEmpty() ? null : st.company(i.companyIds.get(0));
        User invitee = st.user(i.individualEmail);
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", i.id);
        e.put("accountantEmail", i.accountantEmail);
        e.put("company", co == null ? null : co.name);
        e.put("companyId", co == null ? null : co.id);
        e.put("createdDate", i.createdDate);
        e.put("fName", i.fName);
        e.put("lName", i.lName);
        e.put("individualEmail", i.individualEmail);
        e.put("inviteBy", i.inviteBy);
        e.put("isAccepted", i.isAccepted);
        e.put("status", i.status);
        e.put("firstName", invitee == null ? null : invitee.firstName);
        e.put("lastName", invitee == null ? null : invitee.lastName);
        return e;
    }

    static Map<String, Object> list(List<Map<String, Object>> data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("data", data);
        r.put("success", true);
        return r;
    }

    // GET ?accountantEmail → the invitations sent to that email
    static Object pendingFor(State st, String email) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Invite i : st.invites) if (email != null && i.individualEmail.equalsIgnoreCase(email.trim())) out.add(row(st, i));
        return list(out);
    }

    // GET ?companyId&status → the company's invitations in that status
    static Object invitesOf(State st, Integer companyId, String status) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Invite i : st.invites) {
            if (companyId != null && i.companyIds.contains(companyId) && (status == null || status.equalsIgnoreCase(i.status))) out.add(row(st, i));
        }
        return list(out);
    }

    // POST {Id, IsAccepted, Status} → BaseResponse
    static Object updateInvite(State st, Call c) {
        Invite i = invite(st, c.bInt("Id"));
        if (i == null) return base(false, "Invitation not found.");
        i.isAccepted = "true".equalsIgnoreCase(c.b("IsAccepted"));
        i.status = c.b("Status");
        return base(true, "Invitation updated.");
    }

    // POST ?Id → BaseResponse
    static Object deleteInvite(State st, Integer id) {
        Invite i = invite(st, id);
        if (i == null) return base(false, "Invitation not found.");
        st.invites.remove(i);
        return base(true, "Invitation deleted.");
    }

    // POST {AccountantId (the practice's company id), IsDeletedByAccountant} → FreshBooksGenricResponse<[InviteclientrequestResponse]>
    static Object clients(State st, Call c) {
        Integer practice = c.bInt("AccountantId");
        boolean deleted = "true".equalsIgnoreCase(c.b("IsDeletedByAccountant"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (State.Client cl : st.clients) {
            Company co = st.company(cl.companyId);
            if (practice == null || cl.accountantCompanyId != practice || cl.isDeletedByAccountant != deleted || co == null) continue;
            User owner = null;
            for (Membership m : st.memberships) if (m.companyId == co.id && "Owner".equals(m.role)) owner = st.user(m.userId);
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("emailId", owner == null ? null : owner.emailId);
            e.put("firstName", owner == null ? null : owner.firstName);
            e.put("id", cl.id);
            e.put("integrationWith", co.integrationWith);
            e.put("isDeletedByAccountant", cl.isDeletedByAccountant);
            e.put("lastName", owner == null ? null : owner.lastName);
            e.put("name", co.name);
            e.put("role", "Owner");
            out.add(e);
        }
        return Accounts.generic(true, 200, "Success", out);
    }

    // POST ?clientId → BaseResponse: the client moves to the practice's deleted clients
    static Object deleteClient(State st, Integer id) {
        for (State.Client cl : st.clients) {
            if (id != null && cl.id == id && !cl.isDeletedByAccountant) {
                cl.isDeletedByAccountant = true;
                return base(true, "Client deleted.");
            }
        }
        return base(false, "Client not found.");
    }

    // POST SignupRequest (accountantId = the practice's company id) → SignupLoginResponse
    static Object addClient(State st, Call c) {
        Company practice = st.company(c.bInt("accountantId"));
        if (practice == null || !practice.isPartnerPracticeAccount) return base(false, "Only a partner practice can add clients.");
        @SuppressWarnings("unchecked")
        Map<String, Object> r = (Map<String, Object>) SignUp.saveUser(st, c);
        if (!Boolean.TRUE.equals(r.get("success"))) return r;
        State.Client cl = new State.Client();
        for (State.Client o : st.clients) cl.id = Math.max(cl.id, o.id);
        cl.id++;
        cl.companyId = (Integer) r.get("companyId");
        cl.accountantCompanyId = practice.id;
        st.clients.add(cl);
        System.err.println("server stand-in: client " + r.get("company") + " added to " + practice.name + ", owner password " + c.b("Password"));
        r.put("message", "The client " + r.get("company") + " has been added.");
        return r;
    }
}
