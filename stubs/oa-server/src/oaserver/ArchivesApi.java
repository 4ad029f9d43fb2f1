package oaserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Personnel archives and salary slips (seed-archives.json). An archive is the user's contact
 * data (always current) plus the HR record of the seed. Everyone sees their own archive; holders
 * of ARCHIVES_DEPT_PERMISSION see every archive of the departments they ask for; a department's
 * manager sees the archives of its people (the contact detail offers them, MANAGE_PERSON_URL). Salary slips
 * are computed per month from each user's pay structure, for every month from the seed's start
 * month through the server's current month.
 */
final class ArchivesApi {

    static final String DEPARTMENT = "/oa/archives/department.htm";
    static final String MULTI_QUERY = "/oa/archives/multiQuery.htm";
    static final String PERSONAL = "/oa/archives/personal.htm";
    static final String SALARY_ITEMS = "/oa/salary/items.htm";
    static final String SALARY = "/oa/salary/query.htm";

    static final String DEPT_PERMISSION = Permissions.ARCHIVES_DEPARTMENT;

    private static final String[] ARCHIVE_FIELDS = {"archiveId", "birthPlace", "cardNo", "contractEnd", "contractStart",
            "education", "joinTime", "major", "nation", "penalties", "school", "social", "station", "telphone", "title",
            "train", "workExprience", "workStartTime", "other", "remark"};
    private static final String[] ARCHIVE_CODES = {"degree", "married", "politicalStatus", "userType"};

    private final State state;
    private final Permissions permissions;
    private final Map<String, Object> archives;
    private final Map<String, Object> pay;
    private final List<Map<String, Object>> salaryItems;
    private final String operatorId;
    private final Directory directory;

    @SuppressWarnings("unchecked")
    ArchivesApi(State state) {
        this.state = state;
        this.permissions = state.permissions();
        Map<String, Object> seed = state.areaSeed("seed-archives.json");
        archives = seed.get("archives") instanceof Map ? (Map<String, Object>) seed.get("archives") : new LinkedHashMap<>();
        pay = seed.get("salaries") instanceof Map ? (Map<String, Object>) seed.get("salaries") : new LinkedHashMap<>();
        salaryItems = AreaKit.list(seed, "salaryItems");
        operatorId = AreaKit.str(seed.get("operatorId"));
        directory = new Directory(state);
    }

    void register(Routes routes) {
        routes.addLoggedIn(DEPARTMENT, this::department);
        routes.addLoggedIn(MULTI_QUERY, this::multiQuery);
        routes.addLoggedIn(PERSONAL, this::personal);
        routes.addLoggedIn(SALARY_ITEMS, this::salaryItems);
        routes.addLoggedIn(SALARY, this::salary);
    }

    // ---- archives ----

    /** ArchivesBean.BaseBean of a user. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> archive(Map<String, Object> user) {
        Map<String, Object> record = archives.get(AreaKit.userId(user)) instanceof Map
                ? (Map<String, Object>) archives.get(AreaKit.userId(user)) : new LinkedHashMap<>();
        Map<String, Object> bean = new LinkedHashMap<>();
        synchronized (user) {
            bean.put("userId", user.get("userId"));
            bean.put("userName", user.get("userName"));
            bean.put("sex", user.get("sex"));
            bean.put("birthday", user.get("birthday"));
            bean.put("mobile", user.get("mobile"));
            bean.put("email", user.get("email"));
            bean.put("address", user.get("address"));
            bean.put("userImg", user.get("userImg"));
        }
        for (String field : ARCHIVE_FIELDS) {
            bean.put(field, AreaKit.str(record.get(field)));
        }
        for (String field : ARCHIVE_CODES) {
            bean.put(field, record.get(field) instanceof Number ? ((Number) record.get(field)).intValue() : 0);
        }
        Map<String, Object> operator = state.userById(operatorId);
        bean.put("operatorName", operator == null ? "" : AreaKit.str(operator.get("userName")));
        bean.put("operatorDeptName", operator == null ? "" : AreaKit.deptName(state, AreaKit.str(operator.get("deptId"))));
        return bean;
    }

    private static Map<String, Object> archivesBean(List<Object> rows) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", rows.size());
        data.put("rows", rows);
        return data;
    }

    /** ARCHIVES_PERSONAL_URL: the user's own archive. */
    private void personal(Call c) throws IOException {
        List<Object> rows = new ArrayList<>();
        rows.add(archive(c.user()));
        c.ok(archivesBean(rows));
    }

    /** ARCHIVES_DEPARTMENT_URL (deptId comma-joined, userName): the archives of those departments. */
    private void department(Call c) throws IOException {
        Map<String, Object> user = c.user();
        if (!permissions.allows(AreaKit.userId(user), DEPT_PERMISSION)) {
            c.fail(1, "没有查看部门档案的权限");
            return;
        }
        List<String> deptIds = AreaKit.ids(c.param("deptId"));
        String name = AreaKit.str(c.param("userName")).trim();
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> person : state.users()) {
            List<String> chain = AreaKit.deptChainOf(state, person);
            boolean inDept = false;
            for (String deptId : deptIds) {
                inDept |= chain.contains(deptId);
            }
            if (inDept && (name.isEmpty() || AreaKit.str(person.get("userName")).contains(name))) {
                rows.add(archive(person));
            }
        }
        c.ok(archivesBean(rows));
    }

    /**
     * ARCHIVES_MULTI_QUERY_URL (userid comma-joined): those archives; without the permission only one's own and
     * those of the people of the departments one manages.
     */
    private void multiQuery(Call c) throws IOException {
        String me = AreaKit.userId(c.user());
        boolean all = permissions.allows(me, DEPT_PERMISSION);
        List<String> managed = new ArrayList<>();
        for (String deptId : directory.managedBy(me)) {
            for (Map<String, Object> person : directory.usersUnder(deptId)) {
                managed.add(AreaKit.userId(person));
            }
        }
        List<Object> rows = new ArrayList<>();
        for (String id : AreaKit.ids(c.param("userid"))) {
            Map<String, Object> person = state.userById(id);
            if (person != null && (all || id.equals(me) || managed.contains(id))) {
                rows.add(archive(person));
            }
        }
        c.ok(rows);
    }

    // ---- salary ----

    /** SALARY_ITEM_LIST: the salary items {itemId, itemName, itemType}. */
    private void salaryItems(Call c) throws IOException {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> item : salaryItems) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("itemId", item.get("itemId"));
            row.put("itemName", item.get("itemName"));
            row.put("itemType", item.get("itemType"));
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", rows.size());
        data.put("rows", rows);
        c.ok(data);
    }

    /** SALERY_URL (startDateStr, endDatestr as yyyy-MM): the user's slips of those months, newest first. */
    @SuppressWarnings("unchecked")
    private void salary(Call c) throws IOException {
        Map<String, Object> user = c.user();
        int start = month(c.param("startDateStr"));
        int end = month(c.param("endDatestr"));
        if (start < 0 || end < 0) {
            c.fail(1, "请输入正确的月份（yyyy-MM）");
            return;
        }
        List<Object> rows = new ArrayList<>();
        Object structure = pay.get(AreaKit.userId(user));
        if (structure instanceof Map) {
            Map<String, Object> p = (Map<String, Object>) structure;
            Calendar now = Calendar.getInstance();
            int current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
            int from = Math.max(start, Math.max(0, month(AreaKit.str(p.get("from")))));
            for (int m = Math.min(end, current); m >= from; m--) {
                rows.add(slip(user, p, m, rows.size() + 1));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", rows.size());
        data.put("rows", rows);
        c.ok(data);
    }

    /** A yyyy-MM month as year * 12 + month index, or -1. */
    private static int month(String text) {
        String t = AreaKit.str(text).trim();
        if (!t.matches("\\d{4}-\\d{1,2}")) {
            return -1;
        }
        int year = Integer.parseInt(t.substring(0, 4));
        int month = Integer.parseInt(t.substring(5));
        return month < 1 || month > 12 ? -1 : year * 12 + month - 1;
    }

    /** One SalaryBean row: the items of the pay structure, insurance and fund, tax, net pay. */
    private Map<String, Object> slip(Map<String, Object> user, Map<String, Object> p, int month, int rn) {
        int year = month / 12;
        int mon = month % 12 + 1;
        String monthStr = String.format("%04d-%02d", year, mon);
        double base = amount(p.get("base"));
        double should = 0;
        Map<String, Object> detail = new LinkedHashMap<>();
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map<String, Object> item : salaryItems) {
            double value = amount(p.get(AreaKit.str(item.get("payKey"))));
            should += value;
            detail.put(AreaKit.str(item.get("itemName")), money(value));
            row.put(AreaKit.str(item.get("itemId")), money(value));
        }
        double outcome = round(base * 0.225);
        double tax = tax(should - outcome - 5000);
        detail.put("社保及公积金", money(outcome));
        detail.put("个人所得税", money(tax));
        Calendar payDay = Calendar.getInstance();
        payDay.clear();
        payDay.set(year, mon - 1, 10, 9, 0, 0);
        int payTime = (int) (payDay.getTimeInMillis() / 1000);
        String userId = AreaKit.userId(user);
        List<String> chain = AreaKit.deptChainOf(state, user);
        Map<String, Object> operator = state.userById(operatorId);
        row.put("ID", "SAL" + userId + String.format("%04d%02d", year, mon));
        row.put("RN", rn);
        row.put("USER_ID", userId);
        row.put("COM_ID", chain.isEmpty() ? "" : chain.get(chain.size() - 1));
        row.put("SALARY_DATE", year * 100 + mon);
        row.put("SALARY_DATE_STR", monthStr);
        row.put("INCOME_SHOULD", round(should));
        row.put("INCOME_COUNT", round(should));
        row.put("OUTCOME", outcome);
        row.put("TAX", tax);
        row.put("INCOME_REAL", round(should - outcome - tax));
        row.put("SALARY_DETAIL", State.writeJson(detail));
        row.put("STATUS", 1);
        row.put("CREATE_TIME", payTime);
        row.put("UPDATE_TIME", payTime);
        row.put("CREATE_USER", operatorId);
        row.put("UPDATE_USER", operatorId);
        row.put("OPERATOR_NAME", operator == null ? "" : AreaKit.str(operator.get("userName")));
        row.put("OPERATOR_DEPT_NAME", operator == null ? "" : AreaKit.deptName(state, AreaKit.str(operator.get("deptId"))));
        return row;
    }

    /** Monthly income tax on the taxable amount (the seven brackets, quick deductions). */
    static double tax(double taxable) {
        if (taxable <= 0) {
            return 0;
        }
        double[][] brackets = {{3000, 0.03, 0}, {12000, 0.10, 210}, {25000, 0.20, 1410}, {35000, 0.25, 2660},
                {55000, 0.30, 4410}, {80000, 0.35, 7160}, {Double.MAX_VALUE, 0.45, 15160}};
        for (double[] b : brackets) {
            if (taxable <= b[0]) {
                return round(taxable * b[1] - b[2]);
            }
        }
        return 0;
    }

    private static double amount(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }
}
