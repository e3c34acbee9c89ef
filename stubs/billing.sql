-- Stand-in for the SQL Server billing databases (MSMapperConfig.xml and AltMSMapperConfig.xml),
-- loaded into the local MariaDB: bills with their state, and the stored procedure that tells
-- whether a bill is still active. In production those configs point at the billing servers.
DROP DATABASE IF EXISTS billing;
CREATE DATABASE billing CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'cte'@'localhost' IDENTIFIED BY 'cte';
GRANT ALL PRIVILEGES ON billing.* TO 'cte'@'localhost';
USE billing;

-- gestor: the collector's rogaid, left-padded with spaces to 7 characters
CREATE TABLE facturas (
  factura INT NOT NULL,
  customer INT NOT NULL,
  orden INT NOT NULL,
  telefono VARCHAR(64) NOT NULL,
  gestor CHAR(7) NOT NULL,
  activa TINYINT(1) NOT NULL DEFAULT 1,
  PRIMARY KEY (factura, customer, orden, telefono)
);

-- 0 when no active bill matches
DELIMITER //
CREATE PROCEDURE sp_factura_vigente(IN p_factura INT, IN p_customer INT, IN p_orden INT, IN p_telefono VARCHAR(64), IN p_gestor CHAR(7))
BEGIN
  SELECT COUNT(*) FROM facturas
   WHERE factura = p_factura AND customer = p_customer AND orden = p_orden
     AND telefono = p_telefono AND gestor = p_gestor AND activa = 1;
END //
DELIMITER ;
