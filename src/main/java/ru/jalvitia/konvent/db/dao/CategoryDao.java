/*
 * Gives Category rows the konvent-scoped listing, counting and import behaviour inherited from
 * KonventItemDao, adding nothing of its own.
 */
package ru.jalvitia.konvent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.model.Category;

public class CategoryDao extends KonventItemDao<Category> {

    public CategoryDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Category.class);
    }

}
