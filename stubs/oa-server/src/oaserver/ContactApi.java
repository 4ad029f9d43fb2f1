package oaserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The organisation directory: the company's people (one page, a department with the departments
 * below it, or all), its departments, the tree of departments and people, a person's detail, the
 * people whose archives the user manages, the related organisations and the relations of IM groups
 * to the server's chat groups. Everything is limited to the company of the session's user and
 * computed from State's users and departments and the directory seed (see {@link Directory}).
 */
final class ContactApi {

    static final String CONTACT_DATA = "/oa/oauser/queryUser.htm";
    static final String CONTACT_AND_DEPT_DATA = "/oa/oauser/queryUserDept.htm";
    static final String CONTACT_DEPARTMENT = "/oa/oadept/queryDept.htm";
    static final String CONTACT_DETAIL = "/oa/oauser/detail.htm";
    static final String GETDEPTUSERLIST = "/oa/oadept/deptUserList.htm";
    static final String MANAGE_PERSON_URL = "/oa/oauser/managers.htm";
    static final String MY_DOCUMENT_CSPEOPLE = "/oa/document/csPeople.htm";
    static final String GROUP_RELATION = "/oa/chatgroup/relation.htm";

    private final Directory dir;

    ContactApi(State state) {
        this.dir = new Directory(state);
    }

    void register(Routes routes) {
        routes.addLoggedIn(CONTACT_DATA, this::people);
        routes.addLoggedIn(CONTACT_AND_DEPT_DATA, this::departmentsAndPeople);
        routes.addLoggedIn(CONTACT_DEPARTMENT, c -> c.ok(departmentBeans(c.user())));
        routes.addLoggedIn(CONTACT_DETAIL, this::detail);
        routes.addLoggedIn(GETDEPTUSERLIST, this::relatedOrganisations);
        routes.addLoggedIn(MANAGE_PERSON_URL, this::managedPeople);
        routes.addLoggedIn(MY_DOCUMENT_CSPEOPLE, this::companyTree);
        routes.addLoggedIn(GROUP_RELATION, this::groupRelations);
    }

    /**
     * One page (pageNo from 1, pageSize) of the company's people; with deptId, of the people of
     * that department and the departments below it.
     */
    private void people(Call c) throws IOException {
        String company = dir.companyOf(c.user());
        List<Map<String, Object>> depts = dir.departmentsOf(company);
        String deptId = c.param("deptId");
        Set<String> scope = Directory.subtree(deptId == null || deptId.isEmpty() ? company : deptId, depts);
        scope.retainAll(Directory.subtree(company, depts));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> user : dir.usersIn(scope)) {
            rows.add(personBean(user));
        }
        c.ok(page(rows, intParam(c, "pageNo", 1), intParam(c, "pageSize", 20)));
    }

    /**
     * The company's departments and, as entries of type USER whose pId is their department, its
     * people (queryAll=true); without queryAll, the user's own department and its people.
     */
    private void departmentsAndPeople(Call c) throws IOException {
        Map<String, Object> me = c.user();
        List<Map<String, Object>> result = departmentBeans(me);
        Set<String> scope;
        if ("true".equals(c.param("queryAll"))) {
            String company = dir.companyOf(me);
            scope = Directory.subtree(company, dir.departmentsOf(company));
        } else {
            scope = Directory.subtree(Directory.str(me.get("deptId")), dir.departmentsOf(dir.companyOf(me)));
            result.removeIf(d -> !scope.contains(Directory.str(d.get("id"))));
        }
        for (Map<String, Object> user : dir.usersIn(scope)) {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("id", user.get("userId"));
            bean.put("name", user.get("userName"));
            bean.put("text", user.get("userCode"));
            bean.put("type", "USER");
            bean.put("userCount", "1");
            bean.put("email", user.get("email"));
            bean.put("pId", user.get("deptId"));
            bean.put("chkDisabled", false);
            result.add(bean);
        }
        c.ok(result);
    }

    /** The company's departments (the company first, pId "0") as the app's DepartmentBean reads them. */
    private List<Map<String, Object>> departmentBeans(Map<String, Object> me) {
        List<Map<String, Object>> depts = dir.departmentsOf(dir.companyOf(me));
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> dept : depts) {
            String id = Directory.str(dept.get("deptId"));
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("id", id);
            bean.put("name", dept.get("deptName"));
            bean.put("text", dept.containsKey("deptCode") ? dept.get("deptCode") : id);
            bean.put("type", "DEPT");
            bean.put("userCount", String.valueOf(dir.usersIn(Directory.subtree(id, depts)).size()));
            bean.put("email", "");
            bean.put("pId", Directory.str(dept.get("deptParent")));
            bean.put("chkDisabled", false);
            result.add(bean);
        }
        return result;
    }

    /** The person detailUserId (a user or a related organisation's contact) in a list of one, or an empty list. */
    private void detail(Call c) throws IOException {
        List<Map<String, Object>> result = new ArrayList<>();
        String id = c.param("detailUserId");
        Map<String, Object> person = id == null ? null : dir.person(id);
        if (person != null) {
            result.add(personBean(person));
        }
        c.ok(result);
    }

    /** A person as the app's ContactPersonBean reads it. */
    private Map<String, Object> personBean(Map<String, Object> person) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("userId", person.get("userId"));
        bean.put("userName", person.get("userName"));
        bean.put("userImg", Directory.str(person.get("userImg")));
        bean.put("mobile", person.get("mobile"));
        bean.put("telphone", dir.telphone(person));
        bean.put("email", person.get("email"));
        String code = Directory.str(person.get("userCode"));
        bean.put("sortLetters", code.isEmpty() ? "#" : code.substring(0, 1).toUpperCase());
        bean.put("deptManager", dir.managesOwnDept(person) ? 1 : 0);
        List<Object> depts = new ArrayList<>();
        Map<String, Object> dept = dir.department(Directory.str(person.get("deptId")));
        if (dept != null) {
            depts.add(dir.contactDept(dept));
        }
        bean.put("depts", depts);
        List<Object> roles = new ArrayList<>();
        String duty = dir.duty(person);
        if (!duty.isEmpty()) {
            Map<String, Object> role = new LinkedHashMap<>();
            role.put("roleName", duty);
            roles.add(role);
        }
        bean.put("roles", roles);
        return bean;
    }

    /** The people of the departments the user manages (and those below them), the user excepted. */
    private void managedPeople(Call c) throws IOException {
        String me = Directory.str(c.user().get("userId"));
        List<Map<String, Object>> result = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String deptId : dir.managedBy(me)) {
            for (Map<String, Object> user : dir.usersUnder(deptId)) {
                String id = Directory.str(user.get("userId"));
                if (!id.equals(me) && !seen.contains(id)) {
                    seen.add(id);
                    Map<String, Object> bean = new LinkedHashMap<>();
                    bean.put("userId", id);
                    bean.put("userName", user.get("userName"));
                    result.add(bean);
                }
            }
        }
        c.ok(result);
    }

    /** The company as a tree of DEPT and USER entries (DeptAndUserBean), the company's pid "0". */
    private void companyTree(Call c) throws IOException {
        String company = dir.companyOf(c.user());
        List<Map<String, Object>> depts = dir.departmentsOf(company);
        c.ok(tree(depts, dir.usersIn(Directory.subtree(company, depts))));
    }

    /** The organisations related to the user's company, as trees of DEPT and USER entries. */
    private void relatedOrganisations(Call c) throws IOException {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> org : dir.relatedTo(dir.companyOf(c.user()))) {
            result.addAll(tree(Directory.listIn(org, "departments"), Directory.listIn(org, "users")));
        }
        c.ok(result);
    }

    private List<Map<String, Object>> tree(List<Map<String, Object>> depts, List<Map<String, Object>> people) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> dept : depts) {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("id", dept.get("deptId"));
            bean.put("name", dept.get("deptName"));
            bean.put("pid", Directory.str(dept.get("deptParent")));
            bean.put("type", "DEPT");
            bean.put("im", 0);
            bean.put("is_manager", "");
            bean.put("user_img", "");
            result.add(bean);
        }
        for (Map<String, Object> person : people) {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("id", person.get("userId"));
            bean.put("name", person.get("userName"));
            bean.put("pid", person.get("deptId"));
            bean.put("type", "USER");
            bean.put("im", 0);
            bean.put("is_manager", dir.managesOwnDept(person) ? "管理员" : ""); // the label shown beside the name
            bean.put("user_img", Directory.str(person.get("userImg")));
            result.add(bean);
        }
        return result;
    }

    /** The IM group id and the server's own id of each chat group the user is a member of. */
    private void groupRelations(Call c) throws IOException {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> group : dir.chatGroupsOf(Directory.str(c.user().get("userId")))) {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("groupId", group.get("groupId"));
            bean.put("localId", group.get("localId"));
            result.add(bean);
        }
        c.ok(result);
    }

    static int intParam(Call c, String name, int byDefault) {
        try {
            return Integer.parseInt(c.param(name));
        } catch (NumberFormatException e) {
            return byDefault;
        }
    }

    /** One page of rows as the app's VitoListJsonTempBean reads it. */
    static Map<String, Object> page(List<?> rows, int pageNo, int pageSize) {
        int size = Math.max(pageSize, 1);
        int from = Math.min(Math.max(pageNo - 1, 0) * size, rows.size());
        int to = Math.min(from + size, rows.size());
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("rows", new ArrayList<>(rows.subList(from, to)));
        page.put("total", rows.size());
        return page;
    }
}
