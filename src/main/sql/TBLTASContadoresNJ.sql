-- Contadores del número de justificante (HSQLDB). Se puede volver a cargar: borra la tabla.
DROP TABLE TBLTASContadoresNJ IF EXISTS;

CREATE TABLE TBLTASContadoresNJ (
    cdModelo    VARCHAR(3) NOT NULL,
    cdTasa      VARCHAR(2) NOT NULL,
    cdProvincia VARCHAR(2) NOT NULL,
    matriz      VARCHAR(1) NOT NULL,
    contador    BIGINT     NOT NULL,
    incremento  INTEGER    NOT NULL,
    modulo      INTEGER    NOT NULL,
    minimo      BIGINT     NOT NULL,
    maximo      BIGINT     NOT NULL,
    PRIMARY KEY (cdModelo, cdTasa, cdProvincia, matriz)
);

-- Modelo 790, tasa 01, provincia 28: la matriz 1 está a dos pasos de su máximo; después sigue la 2
INSERT INTO TBLTASContadoresNJ VALUES ('790', '01', '28', '1', 9997, 1, 0, 1, 9999);
INSERT INTO TBLTASContadoresNJ VALUES ('790', '01', '28', '2', 9999, 1, 0, 1, 9999);
-- Sin matriz (provincia '**'): contador de 6 dígitos
INSERT INTO TBLTASContadoresNJ VALUES ('790', '01', '**', '0', 1, 1, 0, 1, 999999);

COMMIT;
