package app.adapter;

/** Where the channel lists come from: the tables of AppMain, which the channel list job fills. */
public class ChannelRepository {
}
