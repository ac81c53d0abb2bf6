#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it when it is not running, and
# creates the databases and the user that the jdbc.properties files name (main and test). Safe to
# run again.
set -e
if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
mysqladmin ping >/dev/null 2>&1 || service mariadb start
mysql <<'SQL'
CREATE DATABASE IF NOT EXISTS zensanix_menu DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;
CREATE DATABASE IF NOT EXISTS zensanix_menu_test DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;
CREATE USER IF NOT EXISTS 'menu'@'localhost' IDENTIFIED BY 'menu';
GRANT ALL PRIVILEGES ON zensanix_menu.* TO 'menu'@'localhost';
GRANT ALL PRIVILEGES ON zensanix_menu_test.* TO 'menu'@'localhost';
SQL
