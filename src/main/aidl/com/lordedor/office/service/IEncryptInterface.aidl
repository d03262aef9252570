package com.lordedor.office.service;

/** The client's encryption hook, handed to the document service with its callback. */
interface IEncryptInterface {
}
