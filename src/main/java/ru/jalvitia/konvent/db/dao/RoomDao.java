/*
 * DAO for Room rows; all behaviour comes from KonventItemDao, with Room supplied as the mapped
 * class.
 */
package ru.jalvitia.konvent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.model.Room;

public class RoomDao extends KonventItemDao<Room> {

    public RoomDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Room.class);
    }
}
