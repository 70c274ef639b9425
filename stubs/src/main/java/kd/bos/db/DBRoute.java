// Stand-in for the host platform's database route; every route reaches the one H2 database.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute log = new DBRoute("log");

    public DBRoute(String routeKey) {
        // the route only names the database; all routes reach the one database
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }
}
