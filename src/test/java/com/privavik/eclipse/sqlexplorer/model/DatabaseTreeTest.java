/*
 * Checks the database tree model against the shop fixture database. One test reads the table nodes
 * of three named tables. It checks their shared schema node, their column children with key
 * columns first, and their imported and exported foreign keys. The other test connects a session
 * node with a wrong password.
 */
package com.privavik.eclipse.sqlexplorer.model;

import static org.junit.Assert.*;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

import com.privavik.eclipse.hibernate.tests.Fixtures;
import com.privavik.eclipse.hibernate.wizards.ReverseEngineeringTest;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;

/**
 * The database tree of a profile read through JDBC metadata from the shop database.
 */
public class DatabaseTreeTest {

  @Test
  public void readsTablesColumnsAndKeysOfOneSchema() throws Exception {
    TableNode[] tables = ReverseEngineeringTest.shopTables(new String[] { "CUSTOMER", "ORDERS", "ORDER_LINE" });
    IDatabaseModelElement schema = tables[0].getSchemaOrCatalog();
    assertTrue(schema instanceof SchemaNode);
    assertEquals("PUBLIC", ((ISchemaCatalogNode) schema).getName());
    // assertSame shows that tables of the same schema share one schema node instance.
    assertSame(schema, tables[2].getSchemaOrCatalog());
    assertEquals("ORDERS", tables[1].getTableInfo().getSimpleName());
    assertEquals("PUBLIC", tables[1].getTableInfo().getSchemaName());

    Object[] columns = tables[2].getChildren();
    assertEquals(3, columns.length);
    // ORDER_LINE's key columns ORDER_ID and LINE_NO must come first, in that order.
    assertTrue(columns[0] instanceof KeyColumnNode && "ORDER_ID".equals(columns[0].toString()));
    assertTrue(columns[1] instanceof KeyColumnNode && "LINE_NO".equals(columns[1].toString()));
    assertTrue(!(columns[2] instanceof KeyColumnNode) && "PRODUCT".equals(columns[2].toString()));
    assertSame(tables[2], ((ColumnNode) columns[2]).getParent());

    // ORDERS has exactly one imported key, CUSTOMER_ID referencing CUSTOMER; the second next()
    // proves there is no other.
    ResultSet imported = tables[1].getImportedKeys();
    assertTrue(imported.next());
    assertEquals("CUSTOMER", imported.getString("PKTABLE_NAME"));
    assertEquals("CUSTOMER_ID", imported.getString("FKCOLUMN_NAME"));
    assertFalse(imported.next());
    imported.close();
    ResultSet exported = tables[0].getExportedKeys();
    assertTrue(exported.next());
    assertEquals("ORDERS", exported.getString("FKTABLE_NAME"));
    exported.close();
  }

  @Test
  public void aBadPasswordGivesTheDriversErrorAndNoDatabase() throws Exception {
    ConnectionProfile good = Fixtures.shopProfile();
    ConnectionProfile bad = new ConnectionProfile();
    // Reuses the fixture's driver jars and URL, so only the credentials differ.
    bad.setValues("bad", "org.hsqldb.jdbcDriver", good.getDriver().getJarFileNames(), good.getUrl(), "sa", "wrong");
    SessionTreeNode session = new SessionTreeNode(bad);
    try {
      session.connect();
      fail("connected with a wrong password");
    } catch (SQLException e) {
      assertNotNull(e.getMessage());
    }
    // After the failure the session must stay disconnected and expose no children.
    assertFalse(session.isConnected());
    assertEquals(0, session.getChildren().length);
  }
}
