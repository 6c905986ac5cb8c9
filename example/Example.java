import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Connects to a running server (the stand-in by default on 127.0.0.1:1688), creates a table,
 * inserts two rows with a PreparedStatement and reads them back with a Statement.
 * Run: java -cp target/classes example/Example.java [host:port]
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String url = "jdbc:yasdb://" + (args.length > 0 ? args[0] : "127.0.0.1:1688") + "/";
        try (Connection conn = DriverManager.getConnection(url, "sys", "sys")) {
            try (Statement stmt = conn.createStatement()) {
                stmt.execute("create table example_city(id int primary key, name varchar(40))");
            }
            try (PreparedStatement insert = conn.prepareStatement("insert into example_city values (?, ?)")) {
                insert.setInt(1, 1);
                insert.setString(2, "Lisbon");
                insert.executeUpdate();
                insert.setInt(1, 2);
                insert.setString(2, "Kyoto");
                insert.executeUpdate();
            }
            try (Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery("select id, name from example_city order by id")) {
                while (rs.next()) {
                    System.out.println(rs.getInt("id") + " " + rs.getString("name"));
                }
            }
        }
    }
}
