package oaserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The organisation directory over State's users and departments, with what seed.json does not
 * hold, from seed-contacts.json beside it: who manages each department, each person's duty and
 * office phone, the organisations related to a company (their departments and contact people,
 * who do not log in) and the relations of IM groups to the server's own chat groups.
 * The seed's data is read-only here; users and departments are read from State on every call,
 * so people and departments added at run time are seen.
 */
final class Directory {

    private final State state;
    private final Map<String, String> managers;
    private final Map<String, String> duties;
    private final Map<String, String> telphones;
    private final List<Map<String, Object>> organisations;
    private final List<Map<String, Object>> chatGroups;

    @SuppressWarnings("unchecked")
    Directory(State state) {
        this.state = state;
        Map<String, Object> seed = state.areaSeed("seed-contacts.json");
        managers = (Map<String, String>) (Map<String, ?>) seed.get("managers");
        duties = (Map<String, String>) (Map<String, ?>) seed.get("duties");
        telphones = (Map<String, String>) (Map<String, ?>) seed.get("telphones");
        organisations = (List<Map<String, Object>>) seed.get("relatedOrganisations");
        chatGroups = (List<Map<String, Object>>) seed.get("chatGroups");
    }

    static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    // ---- the company's own people and departments (State) ----

    List<Map<String, Object>> departments() {
        List<Map<String, Object>> list = state.departments();
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    List<Map<String, Object>> users() {
        List<Map<String, Object>> list = state.users();
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** The company (top department) of a user, or null for a user in no department. */
    String companyOf(Map<String, Object> user) {
        Map<String, Object> dept = state.department(str(user.get("deptId")));
        return dept == null ? null : str(dept.get("deptTop"));
    }

    /** The departments of a company, the company itself first. */
    List<Map<String, Object>> departmentsOf(String company) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> dept : departments()) {
            if (company != null && company.equals(str(dept.get("deptTop")))) {
                result.add(dept);
            }
        }
        return result;
    }

    /** The department and every department below it, among the given ones. */
    static Set<String> subtree(String deptId, List<Map<String, Object>> depts) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(deptId);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Map<String, Object> dept : depts) {
                if (ids.contains(str(dept.get("deptParent"))) && ids.add(str(dept.get("deptId")))) {
                    grew = true;
                }
            }
        }
        return ids;
    }

    /** The users whose department is one of the ids, in seed order. */
    List<Map<String, Object>> usersIn(Set<String> deptIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> user : users()) {
            if (deptIds.contains(str(user.get("deptId")))) {
                result.add(user);
            }
        }
        return result;
    }

    /** The users of the department and of every department below it. */
    List<Map<String, Object>> usersUnder(String deptId) {
        return usersIn(subtree(deptId, departments()));
    }

    /** The userId of the department's manager, or null. */
    String managerOf(String deptId) {
        return managers.get(deptId);
    }

    /** Whether the person manages the department he or she belongs to. */
    boolean managesOwnDept(Map<String, Object> person) {
        return str(person.get("userId")).equals(managerOf(str(person.get("deptId"))));
    }

    /** The departments the user manages. */
    List<String> managedBy(String userId) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, String> e : managers.entrySet()) {
            if (e.getValue().equals(userId)) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    String duty(Map<String, Object> person) {
        String duty = duties.get(str(person.get("userId")));
        return duty != null ? duty : str(person.get("duty"));
    }

    String telphone(Map<String, Object> person) {
        String phone = telphones.get(str(person.get("userId")));
        return phone != null ? phone : str(person.get("telphone"));
    }

    // ---- related organisations (seed-contacts.json) ----

    /** The organisations related to the company. */
    List<Map<String, Object>> relatedTo(String company) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> org : organisations) {
            Object with = org.get("relatedTo");
            if (with instanceof List && ((List<?>) with).contains(company)) {
                result.add(org);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> listIn(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof List ? (List<Map<String, Object>>) value : Collections.<Map<String, Object>>emptyList();
    }

    /** A person by userId: a user of State, or else a contact person of a related organisation. */
    Map<String, Object> person(String userId) {
        Map<String, Object> user = state.userById(userId);
        if (user != null) {
            return user;
        }
        for (Map<String, Object> org : organisations) {
            for (Map<String, Object> p : listIn(org, "users")) {
                if (str(p.get("userId")).equals(userId)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** A department by id: one of State, or else one of a related organisation. */
    Map<String, Object> department(String deptId) {
        Map<String, Object> dept = state.department(deptId);
        if (dept != null) {
            return dept;
        }
        for (Map<String, Object> org : organisations) {
            for (Map<String, Object> d : listIn(org, "departments")) {
                if (str(d.get("deptId")).equals(deptId)) {
                    return d;
                }
            }
        }
        return null;
    }

    /** The department as the app's ContactDept reads it. */
    Map<String, Object> contactDept(Map<String, Object> dept) {
        Map<String, Object> top = department(str(dept.get("deptTop")));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("deptName", dept.get("deptName"));
        d.put("status", dept.get("status"));
        d.put("deptId", dept.get("deptId"));
        d.put("deptParent", dept.get("deptParent"));
        d.put("des", dept.get("des"));
        d.put("systype", dept.get("systype"));
        d.put("deptTop", dept.get("deptTop"));
        d.put("deptTopName", top == null ? null : top.get("deptName"));
        return d;
    }

    // ---- chat groups ----

    /** The server's chat groups the user is a member of (localId, groupId, members). */
    List<Map<String, Object>> chatGroupsOf(String userId) {
        List<Map<String, Object>> result = new ArrayList<>();
        synchronized (chatGroups) {
            for (Map<String, Object> group : chatGroups) {
                Object members = group.get("members");
                if (members instanceof List && ((List<?>) members).contains(userId)) {
                    result.add(group);
                }
            }
        }
        return result;
    }
}
