package com.velvano;

/**
 * A statement as a query made of sub-queries.
 */
public interface Query {
    Query[] getSubQueries();
}
