-- Shops of the cash server ("cs"), read from its MySQL database.
CREATE DICTIONARY IF NOT EXISTS dictionaries.shops
(
    id String,
    name String
)
PRIMARY KEY id
SOURCE(MYSQL(host '${cs.host}' port ${cs.port} user '${cs.user}' password '${cs.password}' db 'cs' table 'shops'))
LAYOUT(COMPLEX_KEY_HASHED())
LIFETIME(MIN 60 MAX 300);
